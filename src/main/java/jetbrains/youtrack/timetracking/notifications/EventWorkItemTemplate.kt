/*
 * Registers the event_work_item.ftl notification template as a Spring component bound to the work
 * item event category.
 */
package jetbrains.youtrack.timetracking.notifications

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.notifications.EventComponentTemplateDescriptor
import jetbrains.youtrack.timetracking.event.workItemCategory

import org.springframework.stereotype.Component

@Component
class EventWorkItemTemplate : EventComponentTemplateDescriptor("event_work_item.ftl") {
    override fun getEventCategory(): EventCategory = workItemCategory
}
