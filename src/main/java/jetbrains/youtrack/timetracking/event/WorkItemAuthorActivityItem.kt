/*
 * Reports a change of work item author as a single previous user and a single new user, taken from
 * the event's removed and added links.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.charisma.persistence.user.User
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.gaprest.impl.SingleValueActivityItem
import jetbrains.youtrack.gaprest.db.XodusDatabase

/**
 * Activity item for work item author changed.
 */
@RestPublic
open class WorkItemAuthorActivityItem(_event: Event? = null) : SingleValueActivityItem<User>(_event) {
    /**
     * Only the first link is used, and an empty link list gives null.
     */
    override val removed: User?
        get() = event.removedLinks.firstOrNull()?.let { XodusDatabase.wrap(User::class.java, it) }

    override val added: User?
        get() = event.addedLinks.firstOrNull()?.let { XodusDatabase.wrap(User::class.java, it) }
}
