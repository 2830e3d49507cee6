/*
 * Gives read and write access to a PeriodIssueCustomField's value. Invoking the object and calling
 * get both read the same property. Set assigns a new PeriodValue, which may be null.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.periodField.PeriodIssueCustomField
import jetbrains.youtrack.timetracking.periodField.PeriodValue

// Mutable reference to PeriodIssueCustomField.value
internal object PeriodFieldRestDocClosure1x2x4: (PeriodIssueCustomField) -> PeriodValue? {
    override fun invoke(container: PeriodIssueCustomField): PeriodValue? = get(container)
    operator fun get(container: PeriodIssueCustomField ) = container.value
    operator fun set(container: PeriodIssueCustomField, r: PeriodValue?) {
        container.value = r
    }
}
