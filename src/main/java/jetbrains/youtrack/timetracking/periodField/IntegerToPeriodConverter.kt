/*
 * Holds the shared integer-to-period conversion. Subclasses only supply how many minutes one
 * integer value stands for.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.simple.common.SimpleTypeConverter
import jetbrains.youtrack.timetracking.workTimeSettings

import org.joda.time.Period

abstract class IntegerToPeriodConverter : SimpleTypeConverter() {
    abstract fun getValueInMinutes(value: Int): Int?

    override fun getNewValue(value: Any): Period? {
        // The cast assumes the source field is an integer, so any other value type fails with a
        // cast exception.
        val minutes = this.getValueInMinutes(value as Int)
        // Null or negative minutes give no period; zero and above become a period through the work
        // time settings.
        return if (minutes != null && minutes >= 0) workTimeSettings.getPeriod(minutes) else null
    }
}
