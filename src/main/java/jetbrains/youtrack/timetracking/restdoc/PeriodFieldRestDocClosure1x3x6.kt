/*
 * Reads a PeriodValue's presentation string, returning null unchanged when presentation is null.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.periodField.PeriodValue

internal object PeriodFieldRestDocClosure1x3x6 : (PeriodValue) -> String? {
    override fun invoke(value: PeriodValue): String? {
        return value.presentation
    }
}
