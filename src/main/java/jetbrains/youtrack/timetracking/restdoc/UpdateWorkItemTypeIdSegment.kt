/*
 * Returns the stored work item type ID unchanged on every call, like the delete segment does.
 */
package jetbrains.youtrack.timetracking.restdoc

internal class UpdateWorkItemTypeIdSegment(private val workItemTypeId: String) : () -> String {
  override fun invoke() = workItemTypeId
}
