/*
 * Registers the work-item query fields in the prefix tree under treeKey. Each alias of the
 * built-in fields is split into words, and each word is stored as a WorkItemNode. Each attribute
 * prototype adds WorkItemAttributeNode entries and also hands the prototype to the
 * empty-attributes installer. After startup, a listener on prototype changes keeps the attribute
 * entries in step, using the server locale. A locale switch removes every entry under the old
 * locale's aliases, updates the aliases, and then reinstalls them under the new locale.
 */
package jetbrains.youtrack.timetracking.parser

import java.util.Locale
import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.parser.CustomTreeKey
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import javax.annotation.PostConstruct
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.listener.addListener
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.hasChanges
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Service

@Service
class WorkItemsFieldsInstaller(@Autowired categoryTreeKey: CategoryTreeKey) : PrefixTreeInstaller<BaseWorkItemField, BaseFieldNode<*>>(categoryTreeKey), IPrefixTreeInstaller, ITranslator {
    @Autowired
    lateinit var workTypesTreeKey: WorkTypesTreeKey
    @Autowired
    lateinit var workItemsAttributesTreeKey: WorkItemsAttributesTreeKey
    @Autowired
    lateinit var customTreeKey: CustomTreeKey
    @Autowired
    lateinit var transientChangesMultiplexer: TransientChangesMultiplexer

    /**
     * This is lazy because workItemsAttributesTreeKey is injected into a field after construction.
     * An ordinary initializer would read the lateinit property before it is set and throw.
     */
    private val emptyAttributesInstaller by lazy { EmptyWorkItemAttributesInstaller(workItemsAttributesTreeKey) }

    // Attribute fields follow the attribute prototypes
    @PostConstruct
    fun listen() {
        transientChangesMultiplexer.addListener(XdWorkItemAttributePrototype, object : XdEntityListener<XdWorkItemAttributePrototype> {
            override fun addedSync(added: XdWorkItemAttributePrototype) = addAttribute(added, localizer.serverLocale)

            override fun updatedSync(old: XdWorkItemAttributePrototype, current: XdWorkItemAttributePrototype) {
                // Only a name change re-registers the attribute, and only the old name's words are
                // removed first. Changes to any other property leave the tree untouched.
                if (old.hasChanges(XdWorkItemAttributePrototype::name)) {
                    removeAttribute(old, localizer.serverLocale)
                    addAttribute(current, localizer.serverLocale)
                }
            }

            override fun removedSync(removed: XdWorkItemAttributePrototype) = removeAttribute(removed, localizer.serverLocale)
        })
    }

    override fun install() {
        install(localizer.serverLocale)
    }

    /**
     * Uninstall must run before updateAliases, so that removal looks up the same words that were
     * added under fromLocale. Reversing the order could leave stale words in the tree.
     */
    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        uninstall(fromLocale)
        updateAliases(toLocale)
        install(toLocale)
    }

    private fun updateAliases(toLocale: Locale) {
        workItemFields.forEach { it.updateAliases(toLocale) }
    }

    private fun install(locale: Locale) {
        for (field in workItemFields) {
            for (alias in field.getAliases(locale)) {
                // Each pair from splitWords gives the tree word as its first element. The second
                // element is passed to the node unchanged.
                splitWords(alias.alias, 0).forEach { add(treeKey, it.first, WorkItemNode(field, alias, it.second)) }
            }
        }
        // Attribute entries are added after the built-in fields, one set for each prototype
        // present at install time.
        XdWorkItemAttributePrototype.all().asSequence().forEach { addAttribute(it, locale) }
    }

    private fun addAttribute(prototype: XdWorkItemAttributePrototype, locale: Locale) {
        val field = WorkItemAttributeField(prototype, workItemsAttributesTreeKey)
        for (alias in field.getAliases(locale)) {
            splitWords(alias.alias, 0).forEach { add(treeKey, it.first, WorkItemAttributeNode(field, alias, it.second)) }
        }
        emptyAttributesInstaller.add(prototype, locale)
    }

    private fun removeAttribute(prototype: XdWorkItemAttributePrototype, locale: Locale) {
        for (alias in WorkItemAttributeField(prototype, workItemsAttributesTreeKey).getAliases(locale)) {
            // The filter keeps nodes of other prototypes that share the same word, so only this
            // prototype's nodes are removed.
            splitWords(alias.alias, 0).forEach { (word) ->
                remove(treeKey, word) { it is WorkItemAttributeNode && it.field.prototype == prototype }
            }
        }
        emptyAttributesInstaller.remove(prototype, locale)
    }

    private fun uninstall(locale: Locale) {
        val aliases: MutableList<FieldAlias> = ArrayList()
        for (field in workItemFields) {
            aliases.addAll(field.getAliases(locale))
        }

        for (alias in aliases) {
            for ((first) in splitWords(alias.alias, 0)) {
                // Any WorkItemNode under the word is removed, whichever built-in field it belongs
                // to. This works because every built-in field is being removed anyway.
                remove(treeKey, first,  { input-> input is WorkItemNode })
            }
        }
        XdWorkItemAttributePrototype.all().asSequence().forEach { removeAttribute(it, locale) }
    }

    override val ordinal get() = 101

    /**
     * The four built-in fields are built anew on every read, from the injected tree keys.
     */
    private val workItemFields: Iterable<BaseWorkItemField>
        get() = listOf(
            WorkItemTypeField(workTypesTreeKey),
            WorkItemAuthorField(),
            WorkItemDateField(),
            WorkItemField(customTreeKey)
        )
}
