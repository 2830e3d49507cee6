/*
 * Builds a REST activity entry for the creation or deletion of one work item from an event. The
 * event's target entity is resolved once and reused by id, workItem and author. Whether the item
 * is listed as added or as removed depends only on whether the event has removed links.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.gaprest.impl.CreatedDeletedActivityItem
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlinx.dnq.toXd

/**
 * Activity item for work items.
 */
@RestPublic
open class WorkItemActivityItem(_event: Event? = null) : CreatedDeletedActivityItem<IssueWorkItem>(_event) {

    /**
     * The target is read lazily, once per instance, and shared by every property below.
     */
    private val targetWorkItem by lazy {
        event.target
    }

    /**
     * Appends ".0-0" to the target's id string, so a target id "42-7" gives "42-7.0-0".
     */
    override val id: String get() = targetWorkItem.toIdString() + ".0-0"

    /**
     * Work item that is the target of the event.
     */
    @RestInternal
    val workItem: IssueWorkItem get() = XodusDatabase.wrap(IssueWorkItem::class.java, targetWorkItem)

    /**
     * An event with no removed links counts as a creation: the item is in added and removed stays
     * empty, and the reverse holds for a deletion.
     */
    override val added: List<IssueWorkItem>
        get() = if (event.removedLinks.isEmpty()) listOf(workItem) else emptyList()

    override val removed: List<IssueWorkItem>
        get() = if (event.removedLinks.isEmpty()) emptyList() else listOf(workItem)

    /**
     * Author of the target work item.
     */
    override val author: User
        get() = XodusDatabase.wrap(User::class.java, (targetWorkItem.toXd() as XdIssueWorkItem).author.entity)
}
