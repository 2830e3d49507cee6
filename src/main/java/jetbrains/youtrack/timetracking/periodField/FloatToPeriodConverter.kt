/*
 * The shared conversion from a float value to a period. Subclasses supply the minutes; negative
 * results become null, while zero stays a valid period.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.simple.common.SimpleTypeConverter
import jetbrains.youtrack.timetracking.persistence.toPeriod
import org.joda.time.Period

abstract class FloatToPeriodConverter : SimpleTypeConverter() {
    override fun getNewValue(value: Any): Period? {
        // The value must be a Double, or the cast throws.
        val minutes = getValueInMinutes(value as Double)
        return if (minutes >= 0) minutes.toPeriod() else null
    }

    protected abstract fun getValueInMinutes(value: Double): Int
}
