/*
 * Extracts a PeriodProjectCustomField's id, passing a null id through unchanged as the result.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.periodField.PeriodProjectCustomField

internal object PeriodFieldRestDocClosure1x1x2: (PeriodProjectCustomField) -> String? {
    override fun invoke(field: PeriodProjectCustomField): String? = field.id
}
