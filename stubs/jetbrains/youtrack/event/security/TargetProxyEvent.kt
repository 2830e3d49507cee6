// Stand-in for YouTrack's secured event view: an event shown only to users who may read its target.
package jetbrains.youtrack.event.security

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import kotlinx.dnq.toXd

/** [event] as [category] shows it. */
open class TargetProxyEvent(val event: Event, override val category: EventCategory) : Event by event {
    /** Whether [user] may see the event: whether they may read its target. */
    open fun isAccessible(user: XdUser?): Boolean = isAccessible(target.toXd(), Operation.READ, user)
}
