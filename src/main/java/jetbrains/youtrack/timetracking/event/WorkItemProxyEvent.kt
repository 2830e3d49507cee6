/*
 * Work-item event wrapper whose isEnabled reports whether time tracking is on in the project of
 * the item's issue.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.event.security.TargetProxyEvent
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import kotlinx.dnq.toXd

class WorkItemProxyEvent(event: Event, category: EventCategory): TargetProxyEvent(event, category) {

    /**
     * Read anew on each access; nothing is cached.
     */
    val isEnabled: Boolean
        get() = target.toXd<XdIssueWorkItem>().issue.project.timeTrackingSettings.enabled
}
