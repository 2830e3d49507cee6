// Stand-in for YouTrack's database: the in-memory entity store with transactions, flush, rollback and change tracking.
package jetbrains.youtrack.core

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.exodus.entitystore.EntityIterable
import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.link.OnDeletePolicy
import java.util.concurrent.locks.ReentrantLock

object TransientStoreContainer

/** Runs [block] in a transaction: joins the current one, or starts one that flushes at the end and rolls back on error. */
fun <T> transactional(block: () -> T): T = MemoryStore.transactional(block)

fun flush() = MemoryStore.flush()

class MemEntityId(override val typeId: Int, override val localId: Long) : EntityId {
    override fun toString() = "$typeId-$localId"
}

internal class State(val props: Map<String, Comparable<*>>, val links: Map<String, Set<MemEntity>>)

class MemEntity(override val type: String, private val id: MemEntityId) : TransientEntity {
    internal val props = HashMap<String, Comparable<*>>()
    internal val links = HashMap<String, LinkedHashSet<MemEntity>>()
    internal var removed = false
    internal var created = true

    override fun getId(): EntityId = id
    override fun toIdString() = id.toString()
    override fun toString() = "$type[$id]"

    override val isNew get() = created
    override val isRemoved get() = removed
    override fun hasChanges() = MemoryStore.changedSinceFlush(this)
    override fun hasChanges(property: String) = MemoryStore.changedSinceFlush(this, property)

    override fun getProperty(name: String) = props[name]
    override fun setProperty(name: String, value: Comparable<*>): Boolean {
        if (props[name] == value) return false
        MemoryStore.touch(this)
        props[name] = value
        return true
    }

    override fun deleteProperty(name: String): Boolean {
        if (!props.containsKey(name)) return false
        MemoryStore.touch(this)
        props.remove(name)
        return true
    }

    override fun getBlobString(name: String) = props[name] as String?
    override fun setBlobString(name: String, value: String) = setProperty(name, value)

    override fun getLink(name: String): Entity? = links[name]?.firstOrNull { !it.removed }
    override fun getLinks(name: String): EntityIterable =
        object : EntityIterable {
            override fun iterator(): MutableIterator<Entity> = (links[name]?.filter { !it.removed } ?: emptyList()).toMutableList().iterator()
        }

    override fun setLink(name: String, target: Entity?): Boolean {
        val current = links[name]
        if (current != null && current.size == 1 && current.first() == target) return false
        if (current.isNullOrEmpty() && target == null) return false
        MemoryStore.touch(this)
        links.remove(name)
        if (target != null) links[name] = linkedSetOf(target as MemEntity)
        return true
    }

    /**
     * Only the local id of targetId is used to find the target here, unlike Xodus, where an entity
     * id needs its type id as well.
     */
    override fun setLink(name: String, targetId: EntityId) = setLink(name, MemoryStore.byId(targetId.localId))

    override fun addLink(name: String, target: Entity): Boolean {
        if (links[name]?.contains(target) == true) return false
        MemoryStore.touch(this)
        links.getOrPut(name) { LinkedHashSet() }.add(target as MemEntity)
        return true
    }

    override fun deleteLink(name: String, target: Entity): Boolean {
        if (links[name]?.contains(target) != true) return false
        MemoryStore.touch(this)
        links[name]!!.remove(target)
        return true
    }

    override fun deleteLinks(name: String) {
        if (links[name].isNullOrEmpty()) return
        MemoryStore.touch(this)
        links.remove(name)
    }

    override fun delete(): Boolean {
        if (removed) return false
        MemoryStore.delete(this)
        return true
    }

    internal fun state() = State(HashMap(props), links.mapValues { LinkedHashSet(it.value) })

    internal fun restore(state: State) {
        props.clear(); props.putAll(state.props)
        links.clear(); state.links.forEach { (k, v) -> links[k] = LinkedHashSet(v) }
    }
}

/** What the entity classes declare about their links, learnt as their delegates are created. */
object StoreMetaData {
    class LinkInfo(val name: String, val opposite: String?, val onDelete: OnDeletePolicy, val onTargetDelete: OnDeletePolicy, val child: Boolean)

    val links = java.util.concurrent.ConcurrentHashMap<String, MutableMap<String, LinkInfo>>()
    val required = java.util.concurrent.ConcurrentHashMap<String, MutableSet<String>>()
    val unique = java.util.concurrent.ConcurrentHashMap<String, MutableSet<String>>()
    /** Kotlin property name -> database name, where they differ. */
    val dbNames = java.util.concurrent.ConcurrentHashMap<String, String>()

    fun link(type: String?, info: LinkInfo) {
        links.getOrPut(type ?: "*") { java.util.concurrent.ConcurrentHashMap() }[info.name] = info
    }

    fun linkInfo(type: String, name: String) = links[type]?.get(name) ?: links["*"]?.get(name)
}

/**
 * One entity's part in a committed transaction: new, removed, or changed; [properties] maps each changed (for a new
 * entity: each set) property to its old and new value, [addedLinks] and [removedLinks] the changed links' targets.
 */
class EntityChange(
    val entity: Entity,
    val isNew: Boolean,
    val isRemoved: Boolean,
    val properties: Map<String, Pair<Comparable<*>?, Comparable<*>?>>,
    val addedLinks: Map<String, Set<Entity>>,
    val removedLinks: Map<String, Set<Entity>>
)

/** What a committed transaction did, handed to [MemoryStore.afterCommit]: the entities it created and all its changes, at [timestamp]. */
class CommittedChanges(val created: List<XdEntity>, val changes: List<EntityChange>, val timestamp: Long)

object MemoryStore {
    private class Transaction {
        val atStart = LinkedHashMap<MemEntity, State>()
        val atFlush = LinkedHashMap<MemEntity, State>()
        val created = LinkedHashSet<MemEntity>()
        val createdSinceFlush = LinkedHashSet<MemEntity>()
        val removedSinceFlush = LinkedHashSet<MemEntity>()
        val newXd = ArrayList<XdEntity>()
    }

    private val lock = ReentrantLock()
    private val entities = LinkedHashMap<Long, MemEntity>()
    private val typeIds = HashMap<String, Int>()
    private var nextId = 0L
    private val current = ThreadLocal<Transaction?>()
    /** Called with what a transaction changed after it commits (the host's user-job runner, its event producer). */
    val afterCommit = java.util.concurrent.CopyOnWriteArrayList<(CommittedChanges) -> Unit>()


    fun <T> transactional(block: () -> T): T {
        current.get()?.let { return block() }
        // One global lock means only one transaction runs at a time across all threads in this
        // stub, unlike Xodus, where transactions run concurrently, each on its own snapshot.
        lock.lock()
        val txn = Transaction()
        current.set(txn)
        val result = try {
            val value = block()
            flush()
            value
        } catch (e: Throwable) {
            rollback(txn)
            throw e
        } finally {
            current.set(null)
            lock.unlock()
        }
        val committed = CommittedChanges(txn.newXd.filter { !it.isRemoved }, changes(txn), System.currentTimeMillis())
        if (committed.changes.isNotEmpty()) {
            hooksRunning.set(hooksRunning.get() + 1)
            try {
                afterCommit.forEach { it(committed) }
            } finally {
                hooksRunning.set(hooksRunning.get() - 1)
            }
        }
        return result
    }

    private val hooksRunning = ThreadLocal.withInitial { 0 }

    /** Whether the commit being handed on was made by another commit's hook (the host's own records, as its events). */
    val isHookCommit get() = hooksRunning.get() > 1

    /** The transaction's changes: its new entities, the removed ones and those that differ from their state at its start. */
    private fun changes(txn: Transaction): List<EntityChange> {
        val created = txn.created.filter { !it.removed }.map { e ->
            EntityChange(e, true, false, e.props.mapValues { null to it.value }, e.links.normal(), emptyMap())
        }
        val changed = txn.atStart.mapNotNull { (e, start) ->
            if (e.removed) return@mapNotNull EntityChange(e, false, true, emptyMap(), emptyMap(), emptyMap())
            val names = start.props.keys + e.props.keys
            val properties = names.filter { start.props[it] != e.props[it] }.associateWith { start.props[it] to e.props[it] }
            val linkNames = start.links.keys + e.links.keys
            val added = linkNames.associateWith { (e.links[it] ?: emptySet<MemEntity>()) - (start.links[it] ?: emptySet()) }.normal()
            val removed = linkNames.associateWith { (start.links[it] ?: emptySet()) - (e.links[it] ?: emptySet<MemEntity>()) }.normal()
            if (properties.isEmpty() && added.isEmpty() && removed.isEmpty()) null
            else EntityChange(e, false, false, properties, added, removed)
        }
        return created + changed
    }

    private fun txn() = current.get() ?: throw IllegalStateException("No transaction: use transactional { }")

    /**
     * Runs [block] in a transaction that sees the committed [changes] as its own, not yet flushed (new and removed entities,
     * the changed ones' old values and links): the view of a rule run at that commit. What [block] changes is rolled back.
     */
    fun <T> replaying(changes: CommittedChanges, block: () -> T): T {
        lock.lock()
        val txn = Transaction()
        current.set(txn)
        val new = changes.changes.filter { it.isNew && !(it.entity as MemEntity).removed }.map { it.entity as MemEntity }
        try {
            changes.changes.forEach { change ->
                val e = change.entity as MemEntity
                if (change.isNew) txn.createdSinceFlush.add(e)
                else if (change.isRemoved) txn.removedSinceFlush.add(e)
                else txn.atFlush[e] = State(
                    HashMap(e.props).apply { change.properties.forEach { (name, values) -> values.first?.let { put(name, it) } ?: remove(name) } },
                    (e.links.keys + change.removedLinks.keys).associateWith { name ->
                        (e.links[name].orEmpty() - change.addedLinks[name].orEmpty() + change.removedLinks[name].orEmpty()).filterIsInstance<MemEntity>().toSet()
                    })
            }
            new.forEach { it.created = true }
            return block()
        } finally {
            rollback(txn)
            new.forEach { it.created = false }
            current.set(null)
            lock.unlock()
        }
    }

    /** The types of the entities the current transaction created, changed or removed since its last flush. */
    fun changedTypes(): Set<String> = current.get()?.let { txn ->
        (txn.createdSinceFlush + txn.removedSinceFlush + txn.atFlush.keys.filter { changedSinceFlush(it) }).map { it.type }.toSet()
    } ?: emptySet()

    private fun rollback(txn: Transaction) {
        synchronized(entities) {
            txn.atStart.forEach { (e, s) -> e.restore(s); e.removed = false; e.created = false }
            txn.created.forEach { entities.remove(it.getId().localId) }
        }
    }

    fun all(): List<MemEntity> = synchronized(entities) { entities.values.filter { !it.removed } }

    fun byId(localId: Long): MemEntity? = synchronized(entities) { entities[localId] }

    fun byIdString(id: String): MemEntity? =
        id.substringAfter('-', "").toLongOrNull()?.let { byId(it) }?.takeIf { it.toIdString() == id && !it.removed }

    fun create(type: String, xd: (MemEntity) -> XdEntity): MemEntity {
        val txn = txn()
        val entity = synchronized(entities) {
            val typeId = typeIds.getOrPut(type) { typeIds.size }
            // In this stub, local ids come from one counter shared by every entity type, unlike
            // Xodus, which numbers entities per type; byId and byIdString rely on that to look up
            // by local id alone.
            MemEntity(type, MemEntityId(typeId, nextId++)).also { entities[it.getId().localId] = it }
        }
        txn.created.add(entity)
        txn.createdSinceFlush.add(entity)
        txn.newXd.add(xd(entity))
        return entity
    }

    internal fun touch(entity: MemEntity) {
        val txn = txn()
        if (entity !in txn.created) txn.atStart.getOrPut(entity) { entity.state() }
        if (entity !in txn.createdSinceFlush) txn.atFlush.getOrPut(entity) { entity.state() }
    }

    internal fun delete(entity: MemEntity) {
        val txn = txn()
        touch(entity)
        entity.removed = true
        txn.removedSinceFlush.add(entity)
        // on-delete policies: children and CASCADE links go with the entity, other links to it are cleared
        entity.links.forEach { (name, targets) ->
            val info = StoreMetaData.linkInfo(entity.type, name)
            if (info != null && (info.child || info.onDelete == OnDeletePolicy.CASCADE)) targets.toList().forEach { it.delete() }
        }
        all().forEach { source ->
            source.links.entries.filter { entity in it.value }.map { it.key }.forEach { name ->
                val info = StoreMetaData.linkInfo(source.type, name)
                // links the entity classes do not declare (as the events') are left to the removed entity, as in Xodus
                if (info?.onTargetDelete == OnDeletePolicy.CASCADE) source.delete() else if (info != null) source.deleteLink(name, entity)
            }
        }
    }

    private fun Map<String, Set<MemEntity>>.normal() = filterValues { it.isNotEmpty() }

    fun changedSinceFlush(entity: MemEntity): Boolean {
        val txn = current.get() ?: return false
        if (entity in txn.createdSinceFlush || entity in txn.removedSinceFlush) return true
        val old = txn.atFlush[entity] ?: return false
        return old.props != entity.props || old.links.normal() != entity.links.normal()
    }

    /** The names of [entity]'s properties and links changed since the last flush. */
    fun changedNames(entity: MemEntity): Set<String> {
        val old = current.get()?.atFlush?.get(entity)
        return (entity.props.keys + entity.links.keys + (old?.props?.keys ?: emptySet()) + (old?.links?.keys ?: emptySet()))
            .filter { changedSinceFlush(entity, it) }.toSet()
    }

    /** Whether a transaction is open in this thread. */
    fun inTransaction() = current.get() != null

    fun changedSinceFlush(entity: MemEntity, name: String): Boolean {
        val txn = current.get() ?: return false
        if (entity in txn.createdSinceFlush) return entity.props.containsKey(name) || !entity.links[name].isNullOrEmpty()
        val old = txn.atFlush[entity] ?: return false
        return old.props[name] != entity.props[name] || (old.links[name] ?: emptySet()) != (entity.links[name] ?: emptySet<MemEntity>())
    }

    fun oldValue(entity: MemEntity, name: String): Comparable<*>? {
        val txn = current.get() ?: return entity.props[name]
        if (entity in txn.createdSinceFlush) return null
        return (txn.atFlush[entity] ?: return entity.props[name]).props[name]
    }

    fun oldLinks(entity: MemEntity, name: String): Set<MemEntity> {
        val txn = current.get() ?: return entity.links[name] ?: emptySet()
        if (entity in txn.createdSinceFlush) return emptySet()
        return (txn.atFlush[entity]?.links ?: entity.links)[name] ?: emptySet()
    }

    fun addedLinks(entity: MemEntity, name: String) = (entity.links[name] ?: emptySet<MemEntity>()) - oldLinks(entity, name)
    fun removedLinks(entity: MemEntity, name: String) = oldLinks(entity, name) - (entity.links[name] ?: emptySet<MemEntity>())

    /** A read-only view of [entity] as it was at the last flush: the `old` entity that listeners get. */
    private fun oldView(entity: MemEntity): TransientEntity {
        val old = current.get()?.atFlush?.get(entity)
        return object : TransientEntity by entity {
            override fun getProperty(name: String) = if (old == null) entity.getProperty(name) else old.props[name]
            override fun getBlobString(name: String) = getProperty(name) as String?
            override fun getLink(name: String): Entity? = if (old == null) entity.getLink(name) else old.links[name]?.firstOrNull()
            override fun getLinks(name: String): EntityIterable =
                if (old == null) entity.getLinks(name) else object : EntityIterable {
                    override fun iterator(): MutableIterator<Entity> = (old.links[name] ?: emptySet()).toMutableList().iterator()
                }
            override fun equals(other: Any?) = other === this || other == entity
            override fun hashCode() = entity.hashCode()
        }
    }

    /** Runs the entities' beforeFlush, the listeners and the constraints, then makes the changes the new baseline. */
    fun flush() {
        val txn = txn()
        val notified = HashSet<Pair<MemEntity, Int>>()
        var rounds = 0
        while (true) {
            if (++rounds > 50) throw IllegalStateException("Flush does not settle")
            val changes = pending(txn).filter { notified.add(it.first to it.second.ordinal) }
            if (changes.isEmpty()) break
            changes.forEach { (e, kind) -> notify(e, kind, before = true) }
        }
        val changed = pending(txn)
        changed.forEach { (e, _) -> xd(e).beforeFlush() }
        checkConstraints(changed.filter { it.second != Kind.REMOVED }.map { it.first })
        changed.forEach { (e, kind) -> notify(e, kind, before = false) }
        synchronized(entities) {
            txn.removedSinceFlush.forEach { entities.remove(it.getId().localId) }
        }
        txn.createdSinceFlush.forEach { it.created = false }
        txn.createdSinceFlush.clear()
        txn.removedSinceFlush.clear()
        txn.atFlush.clear()
        if (pending(txn).isNotEmpty()) flush()
    }

    private enum class Kind { ADDED, UPDATED, REMOVED }

    private fun pending(txn: Transaction): List<Pair<MemEntity, Kind>> =
        txn.createdSinceFlush.filter { !it.removed }.map { it to Kind.ADDED } +
            txn.atFlush.keys.filter { !it.removed && it !in txn.createdSinceFlush && changedSinceFlush(it) }.map { it to Kind.UPDATED } +
            txn.removedSinceFlush.filter { it !in txn.createdSinceFlush }.map { it to Kind.REMOVED }

    private fun xd(entity: Entity): XdEntity = XdEntityType.wrapAny(entity)

    private fun notify(entity: MemEntity, kind: Kind, before: Boolean) {
        val current = xd(entity)
        TransientChangesMultiplexer.current.listeners.filter { it.type.isInstance(current) }.forEach { r ->
            val l = r.listener
            when (kind) {
                Kind.ADDED -> if (before) l.addedSyncBeforeConstraints(current) else l.addedSync(current)
                Kind.UPDATED -> {
                    val old = XdEntityType.wrapAny(oldView(entity))
                    if (before) l.updatedSyncBeforeConstraints(old, current) else l.updatedSync(old, current)
                }
                Kind.REMOVED -> if (before) l.removedSyncBeforeConstraints(current) else l.removedSync(current)
            }
        }
    }

    private fun checkConstraints(changed: List<MemEntity>) {
        val errors = ArrayList<UserConstraintValidationException>()
        changed.forEach { e ->
            StoreMetaData.required[e.type]?.forEach { name ->
                if (e.props[name] == null && e.links[name].isNullOrEmpty()) {
                    errors.add(UserConstraintValidationException("${e.type}.$name is required", e))
                }
            }
            StoreMetaData.unique[e.type]?.forEach { name ->
                val value = e.props[name]
                if (value != null && all().any { it !== e && it.type == e.type && it.props[name] == value }) {
                    errors.add(UserConstraintValidationException("${e.type}.$name must be unique: $value", e))
                }
            }
        }
        if (errors.isNotEmpty()) throw ConstraintsValidationException(*errors.toTypedArray())
    }
}
