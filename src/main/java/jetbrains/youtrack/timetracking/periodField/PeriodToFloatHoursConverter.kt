/*
 * Converts a period field value into a float custom field value counted in hours, dividing its
 * minutes by the fixed minutes-per-hour constant.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings
import org.springframework.stereotype.Service

@Service
class PeriodToFloatHoursConverter : PeriodToFloatTypeConverter() {

    init {
        localizedNameGetter = Localization.periodToHours
        from = periodType
        to = floatFieldType
        setName("periodHoursToFloatConverter")
    }

    /**
     * The division is done in Double, so part of an hour stays as a fraction instead of being
     * dropped as in the integer hours converter.
     */
    override fun getFloatValue(minutes: Int): Double =
            minutes.toDouble() / XdWorkTimeSettings.MINUTES_IN_HOUR
}
