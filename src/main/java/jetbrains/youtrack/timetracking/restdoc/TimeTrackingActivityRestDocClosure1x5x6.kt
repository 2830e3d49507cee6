/*
 * Reads the removed property of a WorkItemTypeActivityItem and returns it unchanged as a nullable
 * untyped value.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.event.WorkItemTypeActivityItem

internal object TimeTrackingActivityRestDocClosure1x5x6 : Function1<WorkItemTypeActivityItem, Any?> {
    override fun invoke(it: WorkItemTypeActivityItem): Any? = it.removed
}
