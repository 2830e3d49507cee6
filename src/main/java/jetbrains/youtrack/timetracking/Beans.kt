package jetbrains.youtrack.timetracking

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.timetracking.periodField.PeriodFieldType
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings
import jetbrains.youtrack.timetracking.refactorings.ScalePeriodValuesService
import org.joda.time.Period

fun getWorkTimeSettings(): XdWorkTimeSettings = XdWorkTimeSettings.get()

fun getScaleService(): ScalePeriodValuesService {
    val name = "scalePeriodValuesService"
    return ServiceLocator.getBean(name) as ScalePeriodValuesService
}

fun getPeriodFieldType(): PeriodFieldType {
    val name = "periodFieldType"
    return ServiceLocator.getBean(name) as PeriodFieldType
}

fun getPeriodValueService(): PeriodValueService {
    val name = "periodValueService"
    return ServiceLocator.getBean(name) as PeriodValueService
}

fun Int.toTimePeriod(): Period {
    val hours = this / 60
    val minutes = this % 60
    val period = Period().withHours(hours).withMinutes(minutes)
    return period
}
