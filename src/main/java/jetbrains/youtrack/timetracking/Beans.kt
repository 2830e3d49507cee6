/*
 * Gives time tracking code short access to the work time settings and to Spring beans looked up by
 * name. It also turns a minute count into a Joda Period.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.timetracking.periodField.PeriodFieldType
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings
import jetbrains.youtrack.timetracking.refactorings.ScalePeriodValuesService
import org.joda.time.Period

val workTimeSettings: XdWorkTimeSettings get() = XdWorkTimeSettings.get()

/**
 * These are getters, not stored values, so each access repeats the ServiceLocator lookup and the
 * cast.
 */
val scaleService: ScalePeriodValuesService get() {
    return ServiceLocator.getBean("scalePeriodValuesService") as ScalePeriodValuesService
}

val periodFieldType: PeriodFieldType get() {
    return ServiceLocator.getBean("periodFieldType") as PeriodFieldType
}

val periodValueService: PeriodValueService get() {
    return ServiceLocator.getBean("periodValueService") as PeriodValueService
}

/**
 * The quotient becomes hours and the remainder minutes. For negative input both parts carry the
 * minus sign, because Kotlin division truncates toward zero.
 */
fun Int.toTimePeriod(): Period {
    val hours = this / XdWorkTimeSettings.MINUTES_IN_HOUR
    val minutes = this % XdWorkTimeSettings.MINUTES_IN_HOUR
    return Period().withHours(hours).withMinutes(minutes)
}
