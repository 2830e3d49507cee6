package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.youtrack.timetracking.Localization
import kotlin.math.roundToInt
import org.springframework.stereotype.Service

@Service("floatHoursToPeriodConverter")
class FloatHoursToPeriodConverter : FloatToPeriodConverter() {
    init {
        setLocalizedNameGetter(Localization.hoursToPeriod)
        setName("floatHoursToPeriodConverter")
        setFrom(floatFieldType as CustomFieldType)
        setTo(periodType)
    }

    override fun getValueInMinutes(value: Double): Int {
        return (60 * value).roundToInt()
    }
}
