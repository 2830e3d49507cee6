/*
 * Adapts a time-tracking event for notifications by reading its target entity as a work item. The
 * plain old, new, added and removed values are all null. Instead, presentation renders the item as
 * text, and addedPresentation lists it with its duration. Removals are always empty, and each
 * getWorkItem call wraps the target anew.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.core.watchFolder.RuleType
import jetbrains.youtrack.event.adapter.AbstractEventNotificationAdapter
import jetbrains.youtrack.event.adapter.NamedValue
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

public class WorkItemEventAdapter(event: Event) : AbstractEventNotificationAdapter<XdIssueWorkItem>(event) {
    override fun getName(): String {
        return "Work item"
    }

    override val newValue: Nothing?
        get() = null

    override val oldValue: Nothing?
        get() = null

    override val addedValues: Nothing?
        get() = null

    override val removedValues: Nothing?
        get() = null

    override val presentation: String
        get() {
            val workItem = getWorkItem()
            // Renders as Work item(date, duration): description, with DELIMITER between the header
            // and the description.
            return "${getName()}(${workItem.date}, ${workItem.duration})${DELIMITER}${workItem.description}"
        }

    override final val addedPresentation: List<NamedValue<Any?>>
        get() = listOf(NamedValue(getWorkItem().entity, getWorkItem().duration))

    override final val removedPresentation: List<NamedValue<Any?>>
        get() = listOf()

    override final val isMultiValue: Boolean
        get() = false

    override fun getTriggeredRuleType(): RuleType {
        return RuleType.NOTIFY_ON_TIME_TRACKING
    }

    fun getWorkItem(): WorkItemAdapter {
        return WorkItemAdapter(event.target)
    }

    companion object {
        private const val TITLE = "Work item"
        private const val DELIMITER = ": "
    }
}
