/*
 * A Spring converter from float custom fields to period fields that reads the number as hours. It
 * turns those hours into minutes using a fixed constant.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.youtrack.timetracking.Localization
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings
import kotlin.math.roundToInt
import org.springframework.stereotype.Service

@Service("floatHoursToPeriodConverter")
class FloatHoursToPeriodConverter : FloatToPeriodConverter() {
    init {
        localizedNameGetter = Localization.hoursToPeriod
        setName("floatHoursToPeriodConverter")
        from = floatFieldType
        to = periodType
    }

    /**
     * Unlike the days converter, this result does not depend on the work-time settings. Fractional
     * minutes are rounded to the nearest whole minute.
     */
    override fun getValueInMinutes(value: Double): Int {
        return (XdWorkTimeSettings.MINUTES_IN_HOUR * value).roundToInt()
    }
}
