/*
 * Adapts a work item event for the notification framework and describes the event target as one
 * new work item rather than as a field change.
 */
package jetbrains.youtrack.timetracking.notifications

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.notifications.AbstractEventNotificationAdapter
import jetbrains.youtrack.api.notifications.NamedValue
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

class WorkItemEventAdapter(event: Event) : AbstractEventNotificationAdapter<XdIssueWorkItem>(event) {

    /**
     * No old, new, added or removed values are set, so the item is reached only through the event
     * target.
     */
    override val oldValue: XdIssueWorkItem? = null
    override val newValue: XdIssueWorkItem? = null
    override val addedValues: Iterable<XdIssueWorkItem>? = null
    override val removedValues: Iterable<XdIssueWorkItem>? = null
    override val isMultiValue: Boolean = false

    /**
     * A new adapter is built on every access, so each call here reads the current state of the
     * target.
     */
    val workItem: WorkItemAdapter get() = WorkItemAdapter(event.target)

    override val name: String
        get() = TITLE

    /**
     * Builds, for example, "Work item(<date>, <duration>): fixed tests". A null description leaves
     * the text ending with ": ".
     */
    override fun getPresentation(): String {
        val item = workItem
        val result = StringBuilder()
        result.append(name)
        result.append("(")
        result.append(item.date).append(", ").append(item.duration)
        result.append(")")
        result.append(DELIMITER).append(item.description ?: "")
        return result.toString()
    }

    override fun getAddedPresentation(): List<NamedValue<Any>> {
        // Exactly one entry pairs the item entity with its formatted duration, and the removed
        // list below is always empty.
        return listOf(NamedValue(workItem.entity, workItem.duration))
    }

    override fun getRemovedPresentation(): List<NamedValue<Any>> {
        return emptyList()
    }

    companion object {
        private const val TITLE = "Work item"
        private const val DELIMITER = ": "
    }
}
