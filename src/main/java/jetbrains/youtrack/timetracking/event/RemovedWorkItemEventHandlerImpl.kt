/*
 * Turns the removal of a work item into an event record. When a transaction removes entities,
 * handleRemovedEvent receives each removed entity together with the transaction's data. It writes
 * a WorkItemRemovedDTO only when the entity is a work item and the change has an author. The DTO
 * holds the issue, the item, both authors and both times, and it passes read checks to the
 * READ_WORK_ITEM permission in the project.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.charisma.event.RemovedEntityData
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.event.persistent.EntityRemovedDTO
import jetbrains.youtrack.event.persistent.EventHandler
import jetbrains.youtrack.event.persistent.EventProducerImpl
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

import org.springframework.stereotype.Component

@Component
class RemovedWorkItemEventHandlerImpl : EventHandler {

    override fun handleRemovedEvent(txn: EventProducerImpl.RingBufferTxn, target: RemovedEntityData, data: InMemoryTransactionEventsData) {
        // A removal with no known author makes no event at all, even when the removed entity is a
        // work item.
        val author = data.author ?: return
        // Removals of any other entity type are ignored by this handler.
        if (target.entityType == XdIssueWorkItem) {
            // The issue comes from the container ID, because the work item belongs to that issue.
            txn.next.set(WorkItemRemovedDTO(
                    issue = target.containerId,
                    target = target.entityId,
                    created = target.created,
                    timestamp = data.timestamp,
                    entityAuthor = target.authorId,
                    changeAuthor = author.id)
            )
        }
    }

    /**
     * Keeps two authors, the one who created the work item and the one who removed it, along with
     * its creation time and the time of removal.
     */
    data class WorkItemRemovedDTO(val issue: EntityId, val target: EntityId,
                                  val created: Long, val timestamp: Long,
                                  val entityAuthor: EntityId, val changeAuthor: EntityId) : EntityRemovedDTO {


        /**
         * Every removed-work-item event falls into workItemCategory.
         */
        override fun getCategory(): EventCategory = workItemCategory

        /**
         * A user can see the event only if they may read work items in the given project, whatever
         * the issue itself allows.
         */
        override fun isAccessible(user: XdUser, project: XdProject): Boolean {
            return security.hasPermission(user, Permission.READ_WORK_ITEM, project)
        }
    }
}
