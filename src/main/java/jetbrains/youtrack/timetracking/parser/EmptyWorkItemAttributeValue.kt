/*
 * Represents the empty value of one work item attribute in search, keyed by localized text and
 * tied to the prototype it belongs to.
 */
package jetbrains.youtrack.timetracking.parser

import java.util.Locale

import jetbrains.charisma.parser.filter.BaseEmptyFieldValue
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue

class EmptyWorkItemAttributeValue(
        val prototype: XdWorkItemAttributePrototype, locale: Locale, shouldSuggest: Boolean
) : BaseEmptyFieldValue<XdWorkItemAttributeValue>(getKey(prototype.name, locale), Localization.emptyWorkItemCustomFieldDescription(), shouldSuggest) {
    companion object {
        /**
         * The key is the localized empty-value message with the prototype name filled in, so the
         * same prototype gives a different key in each locale.
         */
        private fun getKey(prototypeName: String, locale: Locale): String {
            return localizer.getMsgInLocale(Localization.emptyWorkItemCustomFieldId, locale, prototypeName)
        }
    }
}
