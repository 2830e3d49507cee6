/*
 * Converts a period field value into an integer custom field value counted in whole working days,
 * with the work-time settings' minutes-per-day as the unit.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.workTimeSettings
import org.springframework.stereotype.Service

@Service("periodToIntegerDaysConverter")
class PeriodToIntegerDaysConverter : PeriodToIntegerTypeConverter() {

    init {
        localizedNameGetter = Localization.periodToDays
        from = periodType
        to = integerFieldType
        setName("periodDaysToIntTypeConverter")
    }

    /**
     * Int division cuts off the remainder: with a 480-minute day, 900 minutes gives 1 and the
     * other 420 minutes are lost.
     */
    override fun getIntValue(minutes: Int): Int =
            minutes / workTimeSettings.minutesADay
}
