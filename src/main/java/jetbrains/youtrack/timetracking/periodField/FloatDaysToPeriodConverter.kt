/*
 * A Spring converter from float custom fields to period fields that reads the number as working
 * days. It turns those days into minutes using the configured length of a working day.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.workTimeSettings
import kotlin.math.roundToInt
import org.springframework.stereotype.Service

@Service("floatDaysToPeriodConverter")
class FloatDaysToPeriodConverter : FloatToPeriodConverter() {
    init {
        localizedNameGetter = Localization.daysToPeriod
        setName("floatDaysToPeriodConverter")
        from = floatFieldType
        to = periodType
    }

    /**
     * With minutesADay at 480, a value of 1.5 gives 720 minutes. Fractions are rounded to the
     * nearest minute.
     */
    override fun getValueInMinutes(value: Double): Int {
        return (value * workTimeSettings.minutesADay).roundToInt()
    }
}
