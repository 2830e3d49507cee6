package jetbrains.youtrack.timetracking

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.timetracking.periodField.PeriodFieldType
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings
import jetbrains.youtrack.timetracking.refactorings.ScalePeriodValuesService
import org.joda.time.Period

val workTimeSettings: XdWorkTimeSettings get() = XdWorkTimeSettings.get()

val scaleService: ScalePeriodValuesService get() {
    val name = "scalePeriodValuesService"
    return ServiceLocator.getBean(name) as ScalePeriodValuesService
}

val periodFieldType: PeriodFieldType get() {
    val name = "periodFieldType"
    return ServiceLocator.getBean(name) as PeriodFieldType
}

val periodValueService: PeriodValueService get() {
    val name = "periodValueService"
    return ServiceLocator.getBean(name) as PeriodValueService
}

fun Int.toTimePeriod(): Period {
    val hours = this / XdWorkTimeSettings.MINUTES_IN_HOUR
    val minutes = this % XdWorkTimeSettings.MINUTES_IN_HOUR
    val period = Period().withHours(hours).withMinutes(minutes)
    return period
}
