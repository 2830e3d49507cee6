/*
 * Turns transaction changes to work items into issue events. Removals are recorded directly from
 * the entity snapshot. All other changes go to the base issue handler, which uses these overrides
 * for the owning issue, the author, the members to skip and the timestamps.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.charisma.event.RemovedEntityData
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.AbstractIssueChangeHandler
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component
class WorkItemChangeHandler : AbstractIssueChangeHandler<XdIssueWorkItem>() {
    companion object {
        private val IGNORED_PROPERTIES: Set<String> = emptySet()
        /**
         * Changes to these links on a work item produce no event.
         */
        private val IGNORED_LINKS: Set<String> = setOf("TIME_TRACKING", "mentionedIssues", "mentionedUsers")
    }

    override fun lookUpForOriginalAuthor(target: XdIssueWorkItem): XdUser {
        return target.author
    }

    override fun isNew(target: XdIssueWorkItem): Boolean {
        // A work item also counts as new when its issue has becomesReported set, not only when the
        // item itself is new.
        return target.isNew || target.issue.becomesReported
    }

    /**
     * Deletion is not tracked by a flag: items are always alive, never marked deleted, and have no
     * deleted property, so removal goes through handle.
     */
    override fun isAlive(target: XdIssueWorkItem) = true

    override fun isMarkedAsDeleted(target: XdIssueWorkItem) = false

    override fun getDeletedPropertyName(): String? = null

    override fun isIgnored(target: XdIssueWorkItem): Boolean {
        // Work items on draft issues produce no events.
        return target.issue.isDraft
    }

    override fun getEventContainer(target: XdIssueWorkItem): XdEntity {
        return target.issue
    }

    override fun getIgnoredProps(): Set<String> {
        return IGNORED_PROPERTIES
    }

    override fun getIgnoredLinks(): Set<String> {
        return IGNORED_LINKS
    }

    override fun getTargetEntityType(): String {
        return XdIssueWorkItem.entityType
    }

    /**
     * Stores only the time; updatedBy here and createdBy below are unused.
     */
    override fun setUpdatingTime(target: XdIssueWorkItem, updatedBy: XdUser, updated: Long) {
        target.updated = updated
    }

    override fun setCreationTime(target: XdIssueWorkItem, createdBy: XdUser, created: Long) {
        target.created = created
    }

    override fun handle(change: TransientEntityChange, data: InMemoryTransactionEventsData, marker: EventMarker?, eventOriginId: String?) {
        // The live entity is already removed, so its id, issue id, creation time and author id are
        // read from snapshotEntity.
        if (change.changesTracker.isRemoved(change.transientEntity)) {
            //this is work item removal
            val workItem = change.snapshotEntity.toXd<XdIssueWorkItem>()
            data.addRemovedEvent(RemovedEntityData(XdIssueWorkItem, workItem.entityId, workItem.issue.entityId, workItem.created, workItem.author.entityId))
        } else {
            super.handle(change, data, marker, eventOriginId)
        }
    }
}
