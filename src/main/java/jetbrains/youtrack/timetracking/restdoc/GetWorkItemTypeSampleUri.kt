/*
 * Returns a fixed example URI for one work item type that requests the name, id and autoAttached
 * fields.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object GetWorkItemTypeSampleUri : () -> String {
    override fun invoke() =
        "https://example.youtrack.cloud/api/admin/timeTrackingSettings/workItemTypes/65-5?fields=name,id,autoAttached"
}
