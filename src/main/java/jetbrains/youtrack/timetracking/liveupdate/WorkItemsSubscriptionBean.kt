/*
 * Request bean for subscribing to work-item events over server-sent events.
 */
package jetbrains.youtrack.timetracking.liveupdate

import jetbrains.youtrack.eventSource.SseSubscription
import jetbrains.youtrack.timetracking.gaprest.WorkItemsFilter

open class WorkItemsSubscriptionBean(
    ticket: String? = null,
    open val filterData: WorkItemsFilter? = null
) : SseSubscription(ticket) {

    /**
     * Always reports the subscription as accessible.
     */
    override fun isAccessible() = true
}
