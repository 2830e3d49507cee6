/*
 * A search field for a single work item attribute prototype, built on one attributes tree key.
 * Filtering is passed to a WorkItemAttributeFieldFilter for the same prototype. The presentation
 * and aliases come from the prototype's name, and the unique id comes from its xdId.
 */
package jetbrains.youtrack.timetracking.parser

import java.util.Locale

import jetbrains.youtrack.api.l10n.LocalizationPropertyDelegate
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype

import kotlin.reflect.jvm.isAccessible

class WorkItemAttributeField(val prototype: XdWorkItemAttributePrototype, key: WorkItemsAttributesTreeKey) : BaseWorkItemField(listOf(key)) {

    override val fieldFilter: BaseWorkFieldFilter = WorkItemAttributeFieldFilter(prototype)

    override val ordinal: Int = WORK_ITEM_CUSTOM_FIELD_ORDINAL

    override fun createAliases(locale: Locale): Iterable<FieldAlias> {
        // Alias 0 is the presentation in the requested locale. For a non-default locale, alias 1
        // adds the default-locale message for the same name, so queries written with the default
        // wording still resolve.
        val result = arrayListOf(FieldAlias(0, presentation, true, *aliasFlags))
        if (!localizationService.isDefaultLocale(locale)) {
            val value = localizer.getDefaultMsg(workItemCustomFieldPresentationId, prototype.name)
            result.add(FieldAlias(1, value, false, *aliasFlags))
        }
        return result
    }

    override val presentation: String
        get() = getPresentation(prototype)

    override val uniqueId: String
        get() = prototype.xdId

    companion object {

        private const val WORK_ITEM_CUSTOM_FIELD_ORDINAL = 3600

        // Message id taken from the localization delegate, used for the default-locale alias
        private val workItemCustomFieldPresentationId: String = run {
            // Kotlin reflection's getDelegate requires the property to be made accessible first.
            // The cast relies on Localization backing this property with a
            // LocalizationPropertyDelegate, whose id is the message id.
            val property = Localization::workItemCustomFieldPresentation
            property.isAccessible = true
            (property.getDelegate() as LocalizationPropertyDelegate<*>).id
        }

        fun getPresentation(prototype: XdWorkItemAttributePrototype): String {
            return Localization.workItemCustomFieldPresentation(prototype.name)
        }
    }
}
