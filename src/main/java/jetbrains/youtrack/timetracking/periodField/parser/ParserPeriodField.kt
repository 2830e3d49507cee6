/*
 * Adapts a period custom field prototype to the query parser. The filter is a PeriodFieldFilter on
 * this prototype, the tree keys and custom field type come from the shared period field type, and
 * matched keywords are wrapped as PeriodFieldValue. Values are ordered by their length in work
 * minutes, so periods written differently but equal in work time compare as equal.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import java.util.Comparator

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.parser.baseCustomFieldValueComparator
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldFilter
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.workTimeSettings

import org.joda.time.Period

class ParserPeriodField(field: XdCustomFieldPrototype) : CategorizedCustomField(field) {
    override val fieldFilter: IFieldFilter<XdIssue>

    init {
        fieldFilter = PeriodFieldFilter(getPrototype())
    }

    override fun getTreeKeys(ctx: IContext): Iterable<PrefixIterableKey<*>> {
        return periodFieldType.periodTreeKeys
    }

    override fun getCustomFieldType(): CustomFieldType<*, *> {
        return periodFieldType
    }

    override fun findKeyWord(it: Any, grouping: DateGrouping?): IFieldValue<*> {
        // The value must be a Period, and any other type fails this cast with ClassCastException.
        return PeriodFieldValue(it as Period)
    }

    override fun getFieldValuesComparator(): Comparator<IFieldValue<*>> {
        return COMPARATOR
    }

    companion object {

        /**
         * Only two period values are compared by minutes, and any other pair falls back to the
         * shared custom field comparator. For example, if the work settings count a day as 8
         * hours, 1d and 8h both give 480 and compare as equal.
         */
        private val COMPARATOR = Comparator<IFieldValue<*>> { p0, p1 ->
            // period values are compared by their length in work minutes
            if (p0 is PeriodFieldValue && p1 is PeriodFieldValue) {
                val minutes0 = workTimeSettings.getMinutes(p0.fieldValue)
                val minutes1 = workTimeSettings.getMinutes(p1.fieldValue)
                minutes0.compareTo(minutes1)
            } else {
                baseCustomFieldValueComparator.compare(p0, p1)
            }
        }
    }

}
