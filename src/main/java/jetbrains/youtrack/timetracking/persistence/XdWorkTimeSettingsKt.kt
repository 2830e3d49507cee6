/*
 * Converts between minutes and periods: the short forms use the shared workTimeSettings, and the
 * explicit form does the splitting.
 */
@file:JvmName("XdWorkTimeSettingsKt")

package jetbrains.youtrack.timetracking.persistence

import jetbrains.youtrack.timetracking.workTimeSettings

import org.joda.time.Period

fun Period.toMinutes() = workTimeSettings.getMinutes(this)

fun Int.toPeriod() = workTimeSettings.getPeriod(this)

/**
 * Example with 480 and 5: 3555 gives 7 days, so 1 week and 2 days, then 195 minutes as 3h 15m.
 * Under one day, only hours and minutes are set.
 */
fun Int.toPeriod(daysAWeek: Int, minutesInDay: Int) =
    Period().let { period ->
        val days = this / minutesInDay
        if (days != 0) {
            val weeks = days / daysAWeek
            period
                .withDays(days % daysAWeek)
                .withWeeks(weeks).let {
                    val minutes = this % minutesInDay
                    it.withHours(minutes / XdWorkTimeSettings.MINUTES_IN_HOUR)
                        .withMinutes(minutes % XdWorkTimeSettings.MINUTES_IN_HOUR)
                }
        } else {
            period
                .withHours(this / XdWorkTimeSettings.MINUTES_IN_HOUR)
                .withMinutes(this % XdWorkTimeSettings.MINUTES_IN_HOUR)
        }
    }
