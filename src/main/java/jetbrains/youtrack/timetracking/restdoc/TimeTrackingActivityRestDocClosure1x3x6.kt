/*
 * Reads the removed property of a WorkItemDurationActivityItem and returns it unchanged as a
 * nullable untyped value.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.event.WorkItemDurationActivityItem

internal object TimeTrackingActivityRestDocClosure1x3x6 : Function1<WorkItemDurationActivityItem, Any?> {
    override fun invoke(it: WorkItemDurationActivityItem): Any? = it.removed
}
