/*
 * Converts a period field value into an integer custom field value counted in whole hours,
 * dividing its minutes by the fixed minutes-per-hour constant.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings
import org.springframework.stereotype.Service

@Service
class PeriodToIntegerHoursConverter : PeriodToIntegerTypeConverter() {

    init {
        localizedNameGetter = Localization.periodToHours
        from = periodType
        to = integerFieldType
        setName("periodHoursToIntTypeConverter")
    }

    /**
     * Int division drops any minutes that do not make up a full hour.
     */
    override fun getIntValue(minutes: Int): Int =
            minutes / XdWorkTimeSettings.MINUTES_IN_HOUR
}
