/*
 * Gives work-item event categories their shared parts: the entity type they match, wrapping of a
 * raw entity as an IssueWorkItem, and a WorkItemProxyEvent for each event.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.IssueContainerEventCategoryMixin
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

interface WorkItemCategoryMixin : IssueContainerEventCategoryMixin {
    override fun getTargetType(): String = XdIssueWorkItem.entityType

    override fun wrapTarget(target: Entity): IssueWorkItem = XodusDatabase.wrap(IssueWorkItem::class.java, target)

    override fun createProxyEvent(e: Event): WorkItemProxyEvent = WorkItemProxyEvent(e, this)

    /**
     * Keeps the inherited container type unchanged; the category classes reach it through
     * super<WorkItemCategoryMixin>.
     */
    override fun getContainerType(): String {
        return super.getContainerType()
    }
}
