/*
 * Turns an integer field value, counted in hours, into a period. Each hour becomes the hour
 * constant in minutes, and the inherited conversion builds the final period.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings

import org.springframework.stereotype.Service

@Service("intHoursToPeriodConverter")
class IntHoursToPeriodConverter : IntegerToPeriodConverter() {
    /**
     * Negative hours give negative minutes, which the base converter rejects by returning null.
     */
    override fun getValueInMinutes(value: Int): Int = value * XdWorkTimeSettings.MINUTES_IN_HOUR

    init {
        localizedNameGetter = Localization.hoursToPeriod
        setName("integerHoursToPeriodConverter")
        from = integerFieldType
        to = periodType
    }
}
