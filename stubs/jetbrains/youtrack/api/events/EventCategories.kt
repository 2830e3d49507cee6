// Stand-in for YouTrack's issue events as the activity stream reads them: the event, its category, the add-event selector.
package jetbrains.youtrack.api.events

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.NodeBase
import jetbrains.exodus.query.PropertyRange
import jetbrains.youtrack.event.gaprest.impl.ActivityItem
import org.springframework.util.ClassUtils

/** One change in an issue's history: [target] added or removed, or its member [memberName] changed, by [author] at [timestamp]. */
interface Event {
    val id: String
    val container: Entity
    val target: Entity
    val author: Entity?
    val timestamp: Long
    val memberName: String?
    val addedLinks: List<Entity>
    val removedLinks: List<Entity>
    val oldPropertyValue: Any?
    val newPropertyValue: Any?
    /** The category the event was given or matched with. */
    val category: EventCategory?
}

/** A kind of event: which events it takes, the activity item it makes of one, and who may see it. */
interface EventCategory {
    /** The name the REST activities ask for (`categories=`). */
    fun getName(): String

    fun match(e: Event): Boolean
    fun createActivity(e: Event): ActivityItem
    fun getTargetType(): String
    fun getContainerType(): String
    fun wrapTarget(target: Entity): Any
    /** The event as the category shows it, with its own rule of who may see it. */
    fun createProxyEvent(e: Event): Event
}

abstract class AbstractEventCategory : EventCategory {
    override fun getName(): String = ClassUtils.getUserClass(javaClass).simpleName
}

/** Marks how an event was made. */
interface EventMarker

/** Which add events a source gives: those by [author] and created between [from] and [to]. */
class EventSelector(val author: Entity? = null, val from: Long? = null, val to: Long? = null) {
    /** The query node of the time interval on [property], or null when the selector has none. */
    fun createTimeIntervalNode(property: String): NodeBase? =
        if (from == null && to == null) null else PropertyRange(property, from ?: Long.MIN_VALUE, to ?: Long.MAX_VALUE)
}
