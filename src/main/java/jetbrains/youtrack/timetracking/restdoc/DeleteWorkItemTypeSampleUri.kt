/*
 * Returns a fixed example URI addressing one work item type, with no fields query.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object DeleteWorkItemTypeSampleUri : () -> String {
  override fun invoke() = "https://example.youtrack.cloud/api/admin/timeTrackingSettings/workItemTypes/65-5"
}
