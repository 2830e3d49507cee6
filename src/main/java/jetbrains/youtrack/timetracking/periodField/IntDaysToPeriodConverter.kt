/*
 * Turns an integer field value, counted in working days, into a period. Each day becomes the
 * configured minutes in a working day, and the shared base converter does the rest.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.simple.common.integerFieldType
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.workTimeSettings

import org.springframework.stereotype.Service

@Service("intDaysToPeriodConverter")
class IntDaysToPeriodConverter : IntegerToPeriodConverter() {

    /**
     * Multiplies by the minutes in a working day, so a negative day count gives negative minutes
     * and the base converter then returns null.
     */
    override fun getValueInMinutes(value: Int): Int = workTimeSettings.minutesADay * value

    init {
        localizedNameGetter = Localization.daysToPeriod
        setName("integerDaysToPeriodConverter")
        from = integerFieldType
        to = periodType
    }
}
