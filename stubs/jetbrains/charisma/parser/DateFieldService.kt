// Stand-in for YouTrack's date search service: how dates are grouped when a search shows them, which values are
// periods of time, and the range between two of them ("2026-12-01 .. ?").
package jetbrains.charisma.parser

import jetbrains.charisma.customfields.simple.date.DatePeriodFieldValue
import jetbrains.charisma.keyword.OpenRangeFieldValue
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.charisma.parser.date.FixedDatePeriod
import jetbrains.youtrack.api.parser.DateGrouping
import jetbrains.youtrack.api.parser.IFieldValue

object dateFieldService {
    // The ends of an open range: the first day of year 1 and the last millisecond of year 9999, in UTC.
    private const val EARLIEST = -62135596800000L
    private const val LATEST = 253402300799999L

    /** The grouping of dates that may lie in the future; the stand-in shows dates as they are. */
    fun createFutureDateGrouping(): DateGrouping = object : DateGrouping {}

    fun isDatePeriodFieldValue(value: IFieldValue<*>) = value is DatePeriodFieldValue<*>

    /** From the start of [left] to the end of [right], either end open ("?"); null when a bound is no date. */
    fun createRangeDatePeriod(left: IFieldValue<*>, right: IFieldValue<*>): DatePeriod? {
        val from = if (left is OpenRangeFieldValue) EARLIEST else (left as? DatePeriodFieldValue<*>)?.fieldValue?.getFrom() ?: return null
        val to = if (right is OpenRangeFieldValue) LATEST else (right as? DatePeriodFieldValue<*>)?.fieldValue?.getTo() ?: return null
        return FixedDatePeriod(from, to, "$left .. $right")
    }
}
