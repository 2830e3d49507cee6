/*
 * Spring component that links the work item category, injected through the workItemCategory
 * qualifier, to notifications. Each event gets a new WorkItemEventAdapter under the TIME_TRACKING
 * category name.
 */
package jetbrains.youtrack.timetracking.notifications

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.notifications.EventNotificationMapper
import jetbrains.youtrack.core.watch.RuleType

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Component

@Component
class WorkItemEventNotificationMapper : EventNotificationMapper {

    @Autowired
    @Qualifier("workItemCategory")
    override lateinit var category: EventCategory

    override fun getCategoryName(): String = "TIME_TRACKING"

    override fun createAdapter(event: Event): WorkItemEventAdapter {
        return WorkItemEventAdapter(event)
    }

    /**
     * The mask ignores the event, so every work item event is matched against the time tracking
     * notification rule.
     */
    override fun getEventMask(event: Event): Int {
        return RuleType.NOTIFY_ON_TIME_TRACKING.mask
    }
}
