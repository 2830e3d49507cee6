/*
 * Installs work item types as search keywords in a prefix tree under workTypesTreeKey. Each type
 * is indexed by the words of its name. Changes to stored types are picked up through the transient
 * changes multiplexer. A companion installer adds the localized empty work type keyword. That
 * keyword is the only part rebuilt when the locale changes.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.keyword.prefixIterableFactory
import jetbrains.charisma.parser.XdEntityKeywordInstaller
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.parser.api.TreeKeyLocation
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.hasChanges
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service
import java.util.Locale
import javax.annotation.PostConstruct
import kotlin.Pair

@Service
class WorkItemTypeInstaller(
    @Autowired private val workTypesTreeKey: WorkTypesTreeKey
) : XdEntityKeywordInstaller<XdWorkItemType, WorkTypeFieldValue>(workTypesTreeKey), IPrefixTreeInstaller,
    ITranslator {


    /**
     * Only a rename affects the indexed keys, so other edits to a type do not re-index it.
     */
    override fun requiresUpdate(old: XdWorkItemType, current: XdWorkItemType): Boolean =
        old.hasChanges(XdWorkItemType::name)

    override fun createParamPredicate(expected: XdWorkItemType): IPredicate? = null

    override fun createFieldValue(entity: XdWorkItemType, matchingStart: Int) =
        WorkTypeFieldValue(entity, matchingStart)

    /**
     * Keys are word-and-offset pairs split from the name, starting at offset 0.
     */
    override fun getKey(entity: XdWorkItemType): Iterable<Pair<String, Int>> =
        PrefixTreeInstaller.splitWords(entity.name, 0)

    override val ordinal: Int
        get() = 100

    private val emptyInstaller = EmptyWorkTypeInstaller(workTypesTreeKey)

    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    @PostConstruct
    fun listen() {
        // This is registered after injection, so the lateinit multiplexer is set. From then on,
        // base-class listener callbacks keep the tree in step with created or renamed types.
        transientChangesMultiplexer.addListener(XdWorkItemType, this)
    }

    override fun install() {
        // The tree has to exist before types are added to it below.
        prefixTrees.putTree(
            workTypesTreeKey,
            prefixIterableFactory.createValidityAwareTree(),
            TreeKeyLocation.NORMAL, TreeKeyLocation.NORMAL, null
        )
        XdWorkItemType.all().asSequence().forEach { add(it) }
        emptyInstaller.install()
    }

    /**
     * Type names do not depend on the locale. Only the empty-value keyword is removed under the
     * old locale and reinstalled under the new one.
     */
    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        emptyInstaller.uninstall(fromLocale)
        emptyInstaller.install(toLocale)
    }
}
