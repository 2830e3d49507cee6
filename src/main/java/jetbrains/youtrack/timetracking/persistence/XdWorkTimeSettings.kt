/*
 * Holds the single stored work-time configuration (minutes per work day, work days per week and a
 * bitmask of working weekdays) and uses it to convert between minute counts and
 * week/day/hour/minute periods. The companion creates the singleton with 8-hour days, 5-day weeks
 * and a Monday-to-Friday mask, and beforeFlush rejects out-of-range values before the entity is
 * flushed. getPeriod splits a minute count back the way getMinutes adds a period up, and parse
 * turns text into a Period that getMinutes can then count. The weekday helpers read the mask in
 * the order set by the application's default first day of week.
 */
package jetbrains.youtrack.timetracking.persistence

import java.util.concurrent.TimeUnit

import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.timetracking.periodField.parser.PeriodPrefixIterable
import jetbrains.youtrack.timetracking.periodValueService
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.plugin.FormatArgumentException
import jetbrains.youtrack.timetracking.plugin.WeekDays

import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.XdEntity
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.singleton.XdSingletonEntityType

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Period

class XdWorkTimeSettings(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdWorkTimeSettings>("WorkTimeSettings", TransientStoreContainer) {
        override fun initSingleton(entity: XdWorkTimeSettings) {
            entity.minutesADay = TimeUnit.HOURS.toMinutes(8).toInt()
            entity.daysAWeek = 5
            // In isWorkDay, bit n matches Joda day-of-week n mod 7, so bit 0 is Sunday and
            // 0b0111110 marks Monday to Friday, which agrees with daysAWeek = 5.
            entity._worksDaysOfWeek = 0b0111110
        }

        /**
         * The time limit is limited by the fact that if hours from Int.MAX_VALUE are converted to minutes,
         * Integer Overflow error will occur
         */
        const val MINUTES_IN_HOUR = 60
        private const val MAX_MINUTES = Int.MAX_VALUE
        /**
         * Equals 35791394, the largest hour count getMinutes accepts before multiplying by 60.
         */
        private const val MAX_HOURS = MAX_MINUTES / MINUTES_IN_HOUR
    }

    var minutesADay by xdIntProp()
    var daysAWeek by xdIntProp()
    /**
     * Raw weekday bitmask stored under the name worksDaysOfWeek; the worksDaysOfWeek list property
     * reads and writes it.
     */
    var _worksDaysOfWeek by xdIntProp("worksDaysOfWeek")
    var workTypeSorting by xdLink0_1(XdWorkTypeSorting)
    /**
     * When a linked prototype is deleted, it is only removed from this list.
     */
    val customFieldPrototypes by xdLink0_N(XdWorkItemAttributePrototype, onTargetDelete = OnDeletePolicy.CLEAR)

    /**
     * Valid ranges are minutesADay 1..1440 and daysAWeek 1..7; the first failed check throws and
     * stops the flush.
     */
    override fun beforeFlush() {
        super.beforeFlush()
        if (minutesADay < 0) {
            error("WorkTimeSettings.Can_t_have_negative_amount_of_hours_in_a_day")
        }
        if (minutesADay == 0) {
            error("WorkTimeSettings.You_can_t_have_zero_amount_of_hours_in_a_day")
        }
        if (minutesADay > TimeUnit.DAYS.toMinutes(1)) {
            error("WorkTimeSettings.You_can_t_have_more_than_24_hours_in_a_day")
        }
        if (daysAWeek <= 0) {
            error("WorkTimeSettings.You_can_t_have_negative_or_zero_amount_of_days_in_a_week")
        }
        if (daysAWeek > 7) {
            error("WorkTimeSettings.You_can_t_have_more_then_7_days_in_a_week")
        }
    }

    /**
     * Never returns normally; the validation error is tied to the entity only while the entity is
     * not removed.
     */
    private fun error(messageId: String): Unit = throw ConstraintsValidationException(
        if (isRemoved) {
            UserConstraintValidationException(localizer.localizedMsg(messageId))
        } else {
            UserConstraintValidationException(localizer.localizedMsg(messageId), entity as TransientEntity)
        }
    )

    /**
     * The getter lists the days whose ordinal bit is set, in allWeekDays order. The setter
     * rebuilds the mask from zero and also sets daysAWeek to the list size, so an empty list fails
     * in beforeFlush.
     */
    var worksDaysOfWeek: List<WeekDays>
        get() = allWeekDays.filter { (_worksDaysOfWeek and (1 shl it.ordinal)) != 0 }
        set(value) {
            daysAWeek = value.size
            _worksDaysOfWeek = 0
            value.forEach { _worksDaysOfWeek += 1 shl it.ordinal }
        }

    fun isWorkDay(day: Long, zone: DateTimeZone): Boolean {
        // Joda numbers Monday 1 to Sunday 7; mod 7 moves Sunday to 0 to match bit 0 of the mask.
        val dayOfWeek = DateTime(day, zone).dayOfWeek().get() % 7
        return _worksDaysOfWeek and (1 shl dayOfWeek) != 0
    }

    fun isWorkDay(date: DateTime): Boolean {
        val dayOfWeek = date.dayOfWeek().get() % 7
        return _worksDaysOfWeek and (1 shl dayOfWeek) != 0
    }

    /**
     * Example with 480 minutes a day and 5 days a week: 3555 gives 1 week, 2 days, 3 hours and 15
     * minutes.
     */
    fun getPeriod(minutes: Int) = minutes.toPeriod(daysAWeek, minutesADay)

    /**
     * Only weeks, days, hours and minutes are read; years, months and seconds in the period are
     * ignored. Example with 480 and 5: 1w 2d 3h 15m gives (1*5+2)*480 + 3*60 + 15 = 3555.
     */
    fun getMinutes(period: Period): Int {
        val weeks = period.weeks
        val days = period.days
        val hours = period.hours
        val minutes = period.minutes
        if (weeks < 0 || days < 0 || hours < 0 || minutes < 0) {
            throw LogicException("Period values can not be negative")
        }
        val daysInAllWeeks = weeks * daysAWeek + days
        // The bounds are compared by division before multiplying, so the products stay within Int.
        // A negative daysInAllWeeks means weeks * daysAWeek has already wrapped.
        if (daysInAllWeeks > Integer.MAX_VALUE / minutesADay || daysInAllWeeks < 0
                || hours > MAX_HOURS || hours < 0) {
            throw LogicException("Value is too big")
        }
        val actualValue = daysInAllWeeks * minutesADay + hours * MINUTES_IN_HOUR
        // A sum that wraps past Int.MAX_VALUE turns negative, and that is how overflow in the
        // final addition is detected.
        if (actualValue + minutes < 0) {
            throw LogicException("Value is too big")
        }
        return actualValue + minutes
    }

    fun parse(value: String): Period {
        val periodPrefixIterable = PeriodPrefixIterable()
        val prefixIterator = periodPrefixIterable.prefixIterator()
        // The trimmed text is fed to the period prefix parser. The first value it yields is
        // returned, and no value leads to FormatArgumentException.
        prefixIterator.move(charIterableFactory.createCharSequenceIterable(value.trimStart().trimEnd()))
        return prefixIterator.getValues(null).firstOrNull()?.let { it.fieldValue }
            ?: throw FormatArgumentException(value)
    }

    fun format(minutes: Int) = periodValueService.format(minutes)

    val allWeekDays: List<WeekDays>
        get() {
            // Expects a value in 0..6 and seven WeekDays values. For example, 1 rotates the list
            // to start at ordinal 1, with ordinal 0 last.
            val firstDayOfWeek = xdApplicationMetaData.defaultFirstDayOfWeek
            return WeekDays.values().toList().let {
                if (firstDayOfWeek != 0) {
                    it.subList(firstDayOfWeek, 7) + it.subList(0, firstDayOfWeek)
                } else {
                    it
                }
            }
        }
}
