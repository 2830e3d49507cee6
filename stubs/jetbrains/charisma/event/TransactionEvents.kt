// Stand-in for YouTrack's record of one transaction's events: who made the changes and when, and the entities it removed.
package jetbrains.charisma.event

import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntityType

/** A removed entity as its removal event describes it: its type, id, container (issue), creation time and author. */
class RemovedEntityData(val entityType: XdEntityType<*>, val entityId: EntityId, val containerId: EntityId, val created: Long, val authorId: EntityId)

/** The events of one committed transaction: its [author], its [timestamp], and the removals the change handlers report. */
class InMemoryTransactionEventsData(val author: XdUser?, val timestamp: Long) {
    val removedEvents = ArrayList<RemovedEntityData>()

    fun addRemovedEvent(data: RemovedEntityData) {
        removedEvents.add(data)
    }
}
