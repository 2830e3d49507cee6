/*
 * Exposes a JAX-RS POST endpoint through which a client subscribes to live work item updates
 * matching a filter. The bean's filter is checked first. An event-source ticket is then created,
 * and its callback builds a database filter and registers a subscription bound to the callback's
 * output with the shared listener container.
 */
package jetbrains.youtrack.timetracking.liveupdate

import javax.ws.rs.POST
import javax.ws.rs.Path

import jetbrains.exodus.database.TransientEntity
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.Resource
import jetbrains.youtrack.eventSource.eventSourceBus
import jetbrains.youtrack.gaprest.exception.require
import jetbrains.youtrack.timetracking.workTimeSettings

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
@Path("workItemsSubscription")
open class WorkItemsSubscriptionResource : Resource<Entity> {

    @Autowired
    lateinit var container: WorkItemsListenerContainer

    @POST
    fun updateSubscription(value: WorkItemsSubscriptionBean): WorkItemsSubscriptionBean {
        require(value, WorkItemsSubscriptionBean::filterData)
        val ticketId = eventSourceBus.createTicket { out, _ ->
            val workTimeSettingsEntity = workTimeSettings.entity as TransientEntity
            // The not-null assertion holds because the require call above has already checked
            // filterData.
            val filterEntity = value.filterData!!.toDatabaseFilter()

            container.subscribe(WorkItemsSubscription(out, workTimeSettingsEntity, filterEntity))
        }
        return WorkItemsSubscriptionBean(ticketId)
    }
}
