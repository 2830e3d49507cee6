// Stand-in for YouTrack's event producer: after each commit the change handlers store the transaction's events (issue,
// author, time, member, added and removed), the removal handlers describe removed entities, and the payloads go to consumers.
package jetbrains.youtrack.event.persistent

import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.charisma.event.RemovedEntityData
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.core.CommittedChanges
import jetbrains.youtrack.core.MemEntity
import jetbrains.youtrack.core.MemoryStore
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component
import java.util.concurrent.CopyOnWriteArrayList
import javax.annotation.PostConstruct

/** Marks an event made from a stored change. */
object XdRealEvent : EventMarker

/** Both query nodes, either one where the other is null. */
fun and(left: NodeBase?, right: NodeBase?): NodeBase? = when {
    left == null -> right
    right == null -> left
    else -> object : NodeBase() {
        override fun matches(entity: Entity) = left.matches(entity) && right.matches(entity)
    }
}

/** A removed entity's description for the event consumers: its category and who may know of it. */
interface EntityRemovedDTO {
    fun getCategory(): EventCategory
    fun isAccessible(user: XdUser, project: XdProject): Boolean
}

/** Describes removed entities for the event consumers. */
interface EventHandler {
    fun handleRemovedEvent(txn: EventProducerImpl.RingBufferTxn, target: RemovedEntityData, data: InMemoryTransactionEventsData)
}

/** The payloads of the committed transactions; each goes to every one of [consumers] after its transaction. */
object EventProducerImpl {
    val consumers = CopyOnWriteArrayList<(Any) -> Unit>()

    /** Each gets the events a commit stored, after it (e.g. the notification sender). */
    val storedEventConsumers = CopyOnWriteArrayList<(List<Event>) -> Unit>()

    /** The payloads one transaction publishes. */
    class RingBufferTxn {
        val payloads = ArrayList<Any>()
        val next = Slot()

        inner class Slot {
            fun set(payload: Any) {
                payloads.add(payload)
            }
        }
    }
}

/** Stores the event of [author] at [timestamp]: [target] (of [container]) added, removed, or its member [memberName] changed. */
fun storeEvent(type: XdEventType, container: Entity, target: Entity, author: XdUser?, timestamp: Long, memberName: String?) =
    XdAbstractEvent.new {
        this.type = type
        this.issue = container.toXd()
        this.target = target
        this.author = author
        this.timestamp = timestamp
        this.memberName = memberName
    }

private fun XdAbstractEvent.links(name: String): List<Entity> = (entity as MemEntity).links[name]?.toList() ?: emptyList()

/** Whether some stored event names [entity] as its target. */
fun hasEvents(entity: Entity) = XdAbstractEvent.all().asSequence().any { entity in it.links("target") }

/** A stored event (its target may since have been removed). */
class StoredEvent(private val xd: XdAbstractEvent, override val target: Entity) : Event {
    override val id: String get() = xd.xdId
    override val container: Entity get() = xd.issue!!.entity
    override val author: Entity? get() = xd.author?.entity
    override val timestamp: Long get() = xd.timestamp
    override val memberName: String? get() = xd.memberName
    override val addedLinks: List<Entity> get() = if (xd.type == XdEventType.ADD) listOf(target) else xd.links("added")
    override val removedLinks: List<Entity> get() = if (xd.type == XdEventType.REMOVE) listOf(target) else xd.links("removed")
    override val oldPropertyValue: Any? get() = xd.entity.getProperty("removed")
    override val newPropertyValue: Any? get() = xd.entity.getProperty("added")
    override val category: EventCategory? get() = null
}

/** The stored events of [issue], oldest first. */
fun issueEvents(issue: XdIssue): List<Event> = XdAbstractEvent.filter { it.issue eq issue }.asSequence()
    .mapNotNull { xd -> xd.links("target").firstOrNull()?.let { StoredEvent(xd, it) } }.sortedBy { it.timestamp }.toList()

/** The host's part of an entity type's events; the plugin's handlers say what is new, ignored, and where its events go. */
abstract class AbstractIssueChangeHandler<T : XdEntity> {
    abstract fun lookUpForOriginalAuthor(target: T): XdUser
    abstract fun isNew(target: T): Boolean
    abstract fun isAlive(target: T): Boolean
    abstract fun isMarkedAsDeleted(target: T): Boolean
    abstract fun getDeletedPropertyName(): String?
    abstract fun isIgnored(target: T): Boolean
    abstract fun getEventContainer(target: T): XdEntity
    abstract fun getIgnoredProps(): Set<String>
    abstract fun getIgnoredLinks(): Set<String>
    abstract fun getTargetEntityType(): String
    abstract fun setUpdatingTime(target: T, updatedBy: XdUser, updated: Long)
    abstract fun setCreationTime(target: T, createdBy: XdUser, created: Long)

    /** Stores the events of [change]: the target added, removed by its deleted mark, or one event a changed member. */
    open fun handle(change: TransientEntityChange, data: InMemoryTransactionEventsData, marker: EventMarker?, eventOriginId: String?) {
        val author = data.author ?: return
        if (change.changesTracker.isRemoved(change.transientEntity)) return
        val target = change.transientEntity.toXd<T>()
        if (isIgnored(target) || !isAlive(target)) return
        val container = getEventContainer(target).entity
        val entity = change.change.entity
        if (isNew(target)) {
            // an import has stored the add event with its own author and time
            if (hasEvents(entity)) return
            setCreationTime(target, author, data.timestamp)
            storeEvent(XdEventType.ADD, container, entity, lookUpForOriginalAuthor(target), data.timestamp, null)
            return
        }
        setUpdatingTime(target, author, data.timestamp)
        if (getDeletedPropertyName()?.let { it in change.change.properties } == true && isMarkedAsDeleted(target)) {
            storeEvent(XdEventType.REMOVE, container, entity, author, data.timestamp, null)
            return
        }
        change.change.properties.filterKeys { it !in getIgnoredProps() }.forEach { (name, values) ->
            storeEvent(XdEventType.MODIFY_PROPERTY, container, entity, author, data.timestamp, name).setPropertyChange(values.second, values.first)
        }
        // a link to an entity the transaction removed goes with it, not as a change of the target
        fun Map<String, Set<Entity>>.kept(name: String) = get(name).orEmpty().filter { !(it as TransientEntity).isRemoved }
        (change.change.addedLinks.keys + change.change.removedLinks.keys).filter { it !in getIgnoredLinks() }.forEach { name ->
            val added = change.change.addedLinks.kept(name)
            val removed = change.change.removedLinks.kept(name)
            if (added.isEmpty() && removed.isEmpty()) return@forEach
            val event = storeEvent(XdEventType.MODIFY_PROPERTY, container, entity, author, data.timestamp, name).entity
            added.forEach { event.addLink("added", it) }
            removed.forEach { event.addLink("removed", it) }
        }
    }
}

/**
 * After each commit (not while the issue listener is off), hands the changes to the change handlers of their entity type,
 * stores the removal events they report, runs the removal handlers, and gives their payloads to the consumers.
 */
@Component
class IssueEventProducer {
    @Autowired(required = false)
    var changeHandlers: List<AbstractIssueChangeHandler<*>> = emptyList()

    @Autowired(required = false)
    var removalHandlers: List<EventHandler> = emptyList()

    private val recording = ThreadLocal.withInitial { false }
    private val hook: (CommittedChanges) -> Unit = { record(it) }

    @PostConstruct
    fun install() {
        MemoryStore.afterCommit.addIfAbsent(hook)
    }

    fun record(committed: CommittedChanges) {
        if (recording.get() || eventIssueListenerDisabled.isOn) return
        recording.set(true)
        try {
            val (payloads, stored) = transactional {
                val data = InMemoryTransactionEventsData(loggedInUserOrNull, committed.timestamp)
                val txn = EventProducerImpl.RingBufferTxn()
                val eventsBefore = XdAbstractEvent.all().asSequence().count()
                committed.changes.forEach { change ->
                    changeHandlers.filter { it.getTargetEntityType() == change.entity.type }
                        .forEach { it.handle(TransientEntityChange(change), data, null, null) }
                }
                // the events the change handlers stored, for the live updates
                XdAbstractEvent.all().asSequence().drop(eventsBefore).forEach { txn.next.set(IssueEventDTO(it)) }
                val removed = committed.changes.filter { it.isRemoved }.associateBy { it.entity.toIdString() }
                data.removedEvents.forEach { target ->
                    val entity = removed[target.entityId.toString()]?.entity
                    val container = MemoryStore.byId(target.containerId.localId)
                    if (entity != null && container != null) {
                        storeEvent(XdEventType.REMOVE, container, entity, data.author, data.timestamp, null)
                    }
                    removalHandlers.forEach { it.handleRemovedEvent(txn, target, data) }
                }
                txn.payloads to XdAbstractEvent.all().asSequence().filter { it.isNew }
                    .mapNotNull { xd -> xd.links("target").firstOrNull()?.let { StoredEvent(xd, it) } }.toList()
            }
            if (stored.isNotEmpty()) EventProducerImpl.storedEventConsumers.forEach { it(stored) }
            payloads.forEach { payload -> EventProducerImpl.consumers.forEach { it(payload) } }
        } finally {
            recording.set(false)
        }
    }
}
