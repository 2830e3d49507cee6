/*
 * Builds and maintains the parser's prefix tree of work item attribute values. install registers a
 * validity-aware tree under the injected tree key and loads every stored value, keyed by the words
 * of its name. After construction, the instance subscribes to transient changes of these values.
 * requiresUpdate limits re-indexing to edits of the name.
 */
package jetbrains.youtrack.timetracking.parser

import java.util.Locale

import javax.annotation.PostConstruct

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.TreeKeyLocation
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue

import kotlin.Pair

import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asSequence

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class WorkItemAttributeFieldValuesInstaller(@Autowired private val workItemCustomFieldTreeKey: WorkItemsAttributesTreeKey) : XdEntityKeywordInstaller<XdWorkItemAttributeValue, WorkItemAttributeFieldValue>(workItemCustomFieldTreeKey), IPrefixTreeInstaller, ITranslator {

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    override fun install() {
        // The tree is registered under the key before any value is added, so the add calls below
        // have a tree to fill.
        prefixTrees.putTree(workItemCustomFieldTreeKey, prefixIterableFactory.createValidityAwareTree(), TreeKeyLocation.NORMAL, TreeKeyLocation.NORMAL, null)
        XdWorkItemAttributeValue.all().asSequence().forEach { this.add(it) }
    }

    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
    }

    override val ordinal: Int
        get() = 100

    /**
     * Keys come only from name (see getKey), so a change to any other property leaves the indexed
     * words valid and needs no update.
     */
    override fun requiresUpdate(old: XdWorkItemAttributeValue, current: XdWorkItemAttributeValue): Boolean {
        return old.hasChanges(XdWorkItemAttributeValue::name)
    }

    override fun createParamPredicate(expected: XdWorkItemAttributeValue): IPredicate? {
        return null
    }

    override fun createFieldValue(entity: XdWorkItemAttributeValue, matchingStart: Int): WorkItemAttributeFieldValue {
        return WorkItemAttributeFieldValue(entity)
    }

    /**
     * The name is split into words, each paired with an Int, starting from offset 0.
     */
    override fun getKey(entity: XdWorkItemAttributeValue): Iterable<Pair<String, Int>> {
        return PrefixTreeInstaller.splitWords(entity.name, 0)
    }

    /**
     * This runs after injection, so the lateinit multiplexer is already set when this instance
     * subscribes to change events of XdWorkItemAttributeValue.
     */
    @PostConstruct
    fun listen() {
        transientChangesMultiplexer.addListener(XdWorkItemAttributeValue, this)
    }
}
