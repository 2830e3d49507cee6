/*
 * Wraps a Period as a search operand, carrying the text periodFieldType renders for it and a label
 * localized in the server locale. PeriodFieldFilter consumes these values and PeriodPrefixIterator
 * produces them.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.charisma.customfields.simple.common.persistence.SimpleIssueFieldValue
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.l10n.localizer
import org.joda.time.Period

class PeriodFieldValue(value: Period) : SimpleIssueFieldValue<Period>(
        value,
        periodFieldType.createStringFromValue(value),
        localizer.localizedMsgInServerLocale("PeriodFieldValue.time_period"),
        0
) {
    override fun getAloneField(): IField? = periodFieldType.aloneCustomField
}
