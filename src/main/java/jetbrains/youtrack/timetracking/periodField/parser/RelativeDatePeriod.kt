/*
 * Describes a date search range one day or one hour wide, placed at the current time shifted
 * forward or back by period. The name is formatted in the server locale and the description in the
 * user's locale. Each is prefixed by a localized plus or minus word.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import java.util.Locale
import java.util.TimeZone
import jetbrains.charisma.parser.date.AbstractDatePeriod
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.timetracking.periodValueService
import org.joda.time.DateTime
import org.joda.time.Period

open class RelativeDatePeriod(val period: Period, val plus: Boolean): AbstractDatePeriod() {
    override fun getName(zone: TimeZone): String = getOperationSuffix(localizer.serverLocale) + periodValueService.formatSearchPeriod(period, localizer.serverLocale)

    override fun getDescription(): String = getOperationSuffix(localizer.locale) + periodValueService.formatSearchPeriod(period, localizer.locale)

    private fun getOperationSuffix(locale: Locale) : String {
        return (if (plus) localizer.getMsgInLocale("date.search.plus", locale) else localizer.getMsgInLocale("date.search.minus", locale)) + " "
    }

    /**
     * Periods with no hours part snap to whole days. For example, minus 2h at 14:37 gives from
     * 12:00:00.000 and to 12:59:59.999.
     */
    override fun getFrom(): Long {
        return if (period.hours == 0) referenceDate.withTimeAtStartOfDay().millis else referenceDate.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).millis
    }

    override fun getTo(): Long {
        return if (period.hours == 0) referenceDate.plusDays(1).withTimeAtStartOfDay().millis - 1 else referenceDate.plusHours(1).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0).millis - 1
    }

    /**
     * Reads the clock on every access, so getFrom and getTo each compute their own reference time.
     */
    val referenceDate: DateTime
        get() = if (plus) DateTime().plus(period) else DateTime().minus(period)
}
