// Stand-in for YouTrack's REST activity items: what an event shows in GET /api/issues/{id}/activities.
package jetbrains.youtrack.event.gaprest.impl

import jetbrains.charisma.persistence.user.User
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.gaprest.db.XodusDatabase

/** An item of an issue's activity: its event's author, time and target. */
abstract class ActivityItem(private val _event: Event?) {
    val event: Event get() = _event ?: throw IllegalStateException("An activity item without its event")
    open val id: String get() = event.id
    open val author: User? get() = event.author?.let { XodusDatabase.wrap(User::class.java, it) }
    val timestamp: Long get() = event.timestamp
    val target: Any? get() = event.category?.wrapTarget(event.target)
}

/** The entities an event added or removed. */
abstract class CreatedDeletedActivityItem<T>(_event: Event?) : ActivityItem(_event) {
    abstract val added: List<T>
    abstract val removed: List<T>
}

/** The links a member change added and removed. */
abstract class MultiValueActivityItem<T>(_event: Event?) : ActivityItem(_event) {
    abstract val added: List<T>
    abstract val removed: List<T>
    abstract fun wrapLink(linkedEntity: Entity): T
}

/** The old and new value of a single-valued member. */
abstract class SingleValueActivityItem<T>(_event: Event?) : ActivityItem(_event) {
    abstract val added: T?
    abstract val removed: T?
}

/** The old and new value of a plain property. */
open class SimpleValueActivityItem<T>(_event: Event?) : ActivityItem(_event) {
    @Suppress("UNCHECKED_CAST")
    val added: T? get() = event.newPropertyValue as T?
    @Suppress("UNCHECKED_CAST")
    val removed: T? get() = event.oldPropertyValue as T?
}

/** The old and new text of a member written in markup. */
open class TextMarkupActivityItem(_event: Event?) : ActivityItem(_event) {
    val added: String? get() = event.newPropertyValue as String?
    val removed: String? get() = event.oldPropertyValue as String?

    /** The target's member, as the REST entity names it. */
    open fun getTargetMember(): String = event.memberName ?: ""
}

/** Whether a text switched to or from Markdown. */
open class UsesMarkupActivityItem(_event: Event?) : ActivityItem(_event) {
    val added: Boolean? get() = event.newPropertyValue as Boolean?
    val removed: Boolean? get() = event.oldPropertyValue as Boolean?
}
