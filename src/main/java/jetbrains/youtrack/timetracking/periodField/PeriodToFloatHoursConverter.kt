package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.simple.common.floatFieldType
import jetbrains.youtrack.timetracking.Localization
import org.springframework.stereotype.Service

@Service
class PeriodToFloatHoursConverter : PeriodToFloatTypeConverter() {

    init {
        localizedNameGetter = Localization.periodToHours
        from = periodType
        to = floatFieldType
        setName("periodHoursToFloatConverter")
    }

    override fun getFloatValue(minutes: Int): Double =
            minutes / 60.0
}
