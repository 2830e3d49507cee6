/*
 * Builds a synthetic event for a work item added to an issue. The issue's entity goes to the base
 * event, while id, target, timestamp and author all come from the work item.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.exodus.entitystore.Entity
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.api.events.AbstractDummyEvent
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

public class WorkItemAddEvent(private val workItem: XdIssueWorkItem, issue: XdIssue) : AbstractDummyEvent(issue.entity) {
    override fun getId(): Long {
        // Uses the work item's local entity id.
        return workItem.entityId.getLocalId()
    }

    override fun getTarget(): Entity {
        return workItem.entity
    }

    override fun getTimestamp(): Long {
        return workItem.created
    }

    override fun getAuthor(): Entity {
        return workItem.author.entity
    }

    override fun getCategory() : EventCategory {
        // Looked up by bean name on each call, not stored in the event.
        return ServiceLocator.getBean("timeTrackingCategory") as EventCategory
    }
}
