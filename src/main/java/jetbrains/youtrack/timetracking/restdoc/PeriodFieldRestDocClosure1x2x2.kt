/*
 * Extracts the id of a PeriodIssueCustomField, returning null whenever that field's id is null.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.periodField.PeriodIssueCustomField

internal object PeriodFieldRestDocClosure1x2x2: (PeriodIssueCustomField) -> String? {
    override fun invoke(field: PeriodIssueCustomField): String? = field.id
}
