/*
 * Defines four persisted time units and converts each one either to calendar milliseconds through
 * mills or to a fraction of a working day through asDays, which reads the shared work time
 * settings.
 */
package jetbrains.youtrack.timetracking.persistence

import java.util.concurrent.TimeUnit

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.timetracking.workTimeSettings

import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType

class XdTimeUnit(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdTimeUnit>("TimeUnit", TransientStoreContainer) {
        val MINUTE by enumField { }
        val HOUR by enumField { }
        val DAY by enumField { }
        val WEEK by enumField { }
    }

    /**
     * DAY falls into the else branch, so DAY and WEEK count full 24-hour calendar days, not
     * configured working hours.
     */
    val mills: Long
        get() {
            return when (this) {
                MINUTE -> TimeUnit.MINUTES.toMillis(1)
                HOUR -> TimeUnit.HOURS.toMillis(1)
                WEEK -> TimeUnit.DAYS.toMillis(7)
                else -> TimeUnit.DAYS.toMillis(1)
            }
        }

    fun asDays(): Float {
        return when (this) {
            // With 480 working minutes a day, one minute is 1/480 of a day; the float divisor on
            // the next line keeps working hours per day fractional.
            MINUTE -> 1f / workTimeSettings.minutesADay
            HOUR -> 1f / (workTimeSettings.minutesADay / XdWorkTimeSettings.MINUTES_IN_HOUR.toFloat())
            WEEK -> 1f * workTimeSettings.daysAWeek
            else -> 1f
        }
    }
}
