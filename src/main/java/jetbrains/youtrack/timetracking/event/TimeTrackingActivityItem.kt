/*
 * Presents a time-tracking event as an activity item whose one added value is the event's target
 * wrapped as an IssueWorkItem; removals are always empty.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.gaprest.impl.CreatedDeletedActivityItem
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem

@RestPublic
public open class TimeTrackingActivityItem(_event : Event? = null) : CreatedDeletedActivityItem<IssueWorkItem>(_event) {
    override fun getRemoved() : List<IssueWorkItem> {
        return listOf()
    }

    override fun getAdded() : List<IssueWorkItem> {
        return listOf(XodusDatabase.wrap(IssueWorkItem::class.java, targetWorkItem))
    }

    /**
     * Resolved once on first use, so getAdded and id share one target entity.
     */
    private val targetWorkItem : Entity by lazy {
        event.getTarget()
    }

    /**
     * The target's id string with the fixed suffix .0-0 appended.
     */
    override val id : String
        get() = targetWorkItem.toIdString() + ".0-0"

}
