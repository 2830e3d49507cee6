/*
 * Lists the two live-update event types for work items and gives each one its wire id.
 */
package jetbrains.youtrack.timetracking.liveupdate

import jetbrains.youtrack.event.liveupdate.EventType

enum class WorkItemEventType(override val id: String) : EventType {
    WORK_ITEM_UPDATE("workItemUpdate"),
    WORK_ITEM_REMOVE("workItemRemove")
}
