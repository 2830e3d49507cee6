/*
 * Live-update subscription for work items. It holds the output stream, the work time settings
 * entity and the filter data used to choose events, and it answers pings.
 */
package jetbrains.youtrack.timetracking.liveupdate

import java.util.concurrent.locks.ReentrantLock
import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.event.liveupdate.Subscription
import jetbrains.youtrack.event.liveupdate.SubscriptionsQueue
import jetbrains.youtrack.event.persistent.PingHandler
import jetbrains.youtrack.eventSource.EventOutputContainer
import jetbrains.youtrack.timetracking.gaprest.WorkItemsFilterData

open class WorkItemsSubscription(
    override val output: EventOutputContainer,
    val workTimeSettings: TransientEntity,
    val filterData: WorkItemsFilterData
) : Subscription, PingHandler {

    /**
     * Makes a short-lived queue with a null first argument and a new lock, sends the ping through
     * it for this subscription's output owner, and closes it through use.
     */
    override fun handlePing(): Unit =
        SubscriptionsQueue(null, ReentrantLock()).use { subscriptionQueue ->
            subscriptionQueue.doHandlePing("Work items subscription", this, output.owner)
        }
}
