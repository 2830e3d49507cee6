/*
 * Presents changes to a work item's type link as lists of removed and added WorkItemType objects.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.gaprest.impl.MultiValueActivityItem
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.gaprest.WorkItemType

@RestPublic
open class WorkItemTypeActivityItem(_event: Event? = null) : MultiValueActivityItem<WorkItemType>(_event) {
    override val removed: List<WorkItemType> get() {
        // Each linked entity is wrapped through wrapLink, and no links give an empty list.
        return event.removedLinks.map { wrapLink(it) }
    }

    override val added: List<WorkItemType> get() {
        return event.addedLinks.map { wrapLink(it) }
    }

    /**
     * Both lists use this single wrapping step.
     */
    override fun wrapLink(linkedEntity: Entity): WorkItemType {
        return XodusDatabase.wrap(WorkItemType::class.java, linkedEntity)
    }
}
