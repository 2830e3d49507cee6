/*
 * Live-update event sent when a work item is removed.
 */
package jetbrains.youtrack.timetracking.liveupdate

import jetbrains.youtrack.event.persistent.TypedEvent

open class RemoveWorkItemEvent(open val entityId: String = "") : TypedEvent(WorkItemEventType.WORK_ITEM_REMOVE) {
    /**
     * The event id is the removed item's id, which defaults to an empty string.
     */
    override val id: String get() = entityId
}
