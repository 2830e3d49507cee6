package jetbrains.youtrack.timetracking.parser

import java.util.Locale
import jetbrains.charisma.parser.CategoryTreeKey
import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.parser.CustomTreeKey
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.l10n.localizer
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

    override fun install() {
        install(localizer.serverLocale)
    }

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
                splitWords(alias.alias, 0).forEach { add(treeKey, it.first, WorkItemNode(field as IField, alias, it.second)) }
            }
        }
    }

    private fun uninstall(locale: Locale) {
        val aliases: MutableList<FieldAlias> = ArrayList()
        for (field in workItemFields) {
            aliases.addAll(field.getAliases(locale))
        }

        for (alias in aliases) {
            for ((first) in splitWords(alias.alias, 0)) {
                remove(treeKey, first,  { input-> input is WorkItemNode })
            }
        }
    }

    override fun getOrdinal() = 101

    private val workItemFields: Iterable<BaseWorkItemField>
        get() = listOf(
            WorkItemTypeField(workTypesTreeKey),
            WorkItemAuthorField(),
            WorkItemDateField(),
            WorkItemField(customTreeKey)
        )
}
