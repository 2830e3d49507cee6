/*
 * Reads a PeriodValue's minutes as a non-null Int, so this mapping never yields null.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.periodField.PeriodValue

internal object PeriodFieldRestDocClosure1x3x4 : (PeriodValue) -> Int {
    override fun invoke(value: PeriodValue): Int = value.minutes
}
