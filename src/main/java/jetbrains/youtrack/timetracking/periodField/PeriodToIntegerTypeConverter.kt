/*
 * Base class for period-to-integer converters: the value is cast to a Joda Period, reduced to
 * minutes, and a subclass turns those minutes into an Int.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.youtrack.timetracking.persistence.toMinutes
import org.joda.time.Period

abstract class PeriodToIntegerTypeConverter : PeriodToNumberTypeConverter() {

    /**
     * The result type allows null, but this path always returns the subclass's Int.
     */
    override fun getNewValue(value: Any): Int? =
            getIntValue((value as Period).toMinutes())

    protected abstract fun getIntValue(minutes: Int): Int
}
