/*
 * Reads the added value from a receiver passed as untyped, so callers can use indexing syntax.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.event.WorkItemTypeActivityItem

// Property reference to WorkItemTypeActivityItem.added
internal object TimeTrackingActivityRestDocClosure1x5x8 {
    /**
     * The unchecked cast throws if the receiver is null or not a WorkItemTypeActivityItem.
     */
    operator fun get(receiver: Any?): Any? = (receiver as WorkItemTypeActivityItem).added
}
