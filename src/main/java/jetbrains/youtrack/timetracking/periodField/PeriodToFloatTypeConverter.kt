/*
 * Base class for period-to-float converters: the value is cast to a Joda Period, reduced to
 * minutes, and a subclass scales those minutes.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.youtrack.timetracking.persistence.toMinutes
import org.joda.time.Period

abstract class PeriodToFloatTypeConverter : PeriodToNumberTypeConverter() {

    abstract fun getFloatValue(minutes: Int) : Double

    /**
     * A value that is not a Period throws ClassCastException here.
     */
    override fun getNewValue(value: Any): Double =
            getFloatValue((value as Period).toMinutes())
}
