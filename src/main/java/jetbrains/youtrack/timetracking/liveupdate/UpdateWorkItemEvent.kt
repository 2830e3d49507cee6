/*
 * Live-update event carrying an updated work item.
 */
package jetbrains.youtrack.timetracking.liveupdate

import jetbrains.youtrack.event.persistent.TypedEvent
import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem

open class UpdateWorkItemEvent(open val workItem: IssueWorkItem? = null) : TypedEvent(WorkItemEventType.WORK_ITEM_UPDATE) {
    /**
     * Takes its id from the work item, or an empty string when there is none.
     */
    override val id: String get() = workItem?.id ?: ""
}
