/*
 * Returns the stored work item type ID unchanged on every call.
 */
package jetbrains.youtrack.timetracking.restdoc

internal class DeleteWorkItemTypeIdSegment(private val workItemTypeId: String) : () -> String {
  override fun invoke() = workItemTypeId
}
