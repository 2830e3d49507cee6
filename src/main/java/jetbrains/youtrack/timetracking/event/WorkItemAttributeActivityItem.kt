/*
 * Turns an event's added and removed links into work item attribute values for the activity
 * stream. Both lists map every linked entity through wrapLink, so their order and size follow the
 * event's link lists.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.gaprest.impl.MultiValueActivityItem
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributeValue

/**
 * Activity item for work item attributes.
 */
@RestPublic
class WorkItemAttributeActivityItem(_event: Event? = null) : MultiValueActivityItem<WorkItemAttributeValue>(_event) {
    /**
     * An event with no removed links gives an empty list.
     */
    override val removed: List<WorkItemAttributeValue>
        get() = event.removedLinks.map { wrapLink(it) }

    override val added: List<WorkItemAttributeValue>
        get() = event.addedLinks.map { wrapLink(it) }

    override fun wrapLink(linkedEntity: Entity): WorkItemAttributeValue {
        return XodusDatabase.wrap(WorkItemAttributeValue::class.java, linkedEntity)
    }
}
