// Stand-in for YouTrack's add-event sources: add events made from the entities themselves rather than read from the store.
package jetbrains.youtrack.event.source

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

/** Gives the add events of the targets (of [targetType]) in a container (of [containerType]) that a selector picks. */
abstract class AddEventSource<C : XdEntity, T : XdEntity> {
    open fun getOrdinal(): Int = 0
    abstract val type: String
    abstract val sourceId: String
    abstract val containerType: XdEntityType<XdEntity>
    abstract val targetType: XdEntityType<XdEntity>

    abstract fun queryTargets(container: C?, target: T?, selector: EventSelector, reverse: Boolean): Sequence<T>

    abstract fun toAddEvent(container: C?, target: T, timestamp: Long?): Event
}

/** The event of [author] adding [target] to [container] at [timestamp], in [category]. */
class AddEvent(
    container: XdEntity,
    target: XdEntity,
    override val timestamp: Long,
    author: XdUser,
    override val category: EventCategory,
    val marker: EventMarker
) : Event {
    override val id: String = target.xdId + ".0-0"
    override val container: Entity = container.entity
    override val target: Entity = target.entity
    override val author: Entity = author.entity
    override val memberName: String? get() = null
    override val addedLinks: List<Entity> get() = listOf(target)
    override val removedLinks: List<Entity> get() = emptyList()
    override val oldPropertyValue: Any? get() = null
    override val newPropertyValue: Any? get() = null
}
