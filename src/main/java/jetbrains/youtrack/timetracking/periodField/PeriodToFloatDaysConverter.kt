/*
 * Converts a period field value into a float custom field value counted in working days, using the
 * work-time settings' minutes-per-day as the unit.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.workTimeSettings
import org.springframework.stereotype.Service

@Service("periodToFloatDaysConverter")
class PeriodToFloatDaysConverter : PeriodToFloatTypeConverter() {

    init {
        localizedNameGetter = Localization.periodToDays
        from = periodType
        to = floatFieldType
        setName("periodDaysToFloatConverter")
    }

    /**
     * The division is done in Double, so part of a day stays as a fraction: with 480 minutes a
     * day, 720 minutes gives 1.5.
     */
    override fun getFloatValue(minutes: Int): Double =
            minutes.toDouble() / workTimeSettings.minutesADay
}
