// Stand-in for Xodus-DNQ's transaction change records: one entity's part in a committed transaction and its kind, as the
// event change handlers and the workflow's change analyzers get it, and the session's change tracker.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.EntityChange
import jetbrains.youtrack.core.MemoryStore

enum class EntityChangeType { ADD, UPDATE, REMOVE }

/** [change] as the handlers read it: the entity (new if the transaction created it) and, if removed, its last state. */
class TransientEntityChange(val change: EntityChange) {
    private val entity = change.entity as TransientEntity

    val transientEntity: TransientEntity = object : TransientEntity by entity {
        override val isNew get() = change.isNew
        override val isRemoved get() = change.isRemoved
        override fun equals(other: Any?) = other === this || other == entity
        override fun hashCode() = entity.hashCode()
    }

    val changeType = if (change.isNew) EntityChangeType.ADD else if (change.isRemoved) EntityChangeType.REMOVE else EntityChangeType.UPDATE

    /** The entity as it was when the transaction ended (a removed one keeps its last properties and links). */
    val snapshotEntity: Entity get() = entity

    val changesTracker = TransientChangesTracker { change.isRemoved && it == transientEntity }
}

/** The open transaction of a thread. */
class TransientStoreSession {
    val transientChangesTracker = TransientChangesTracker { (it as TransientEntity).isRemoved }
}

/** Tells which entities a transaction removed, and which entity types it touched. */
class TransientChangesTracker(private val removed: (TransientEntity) -> Boolean) {
    fun isRemoved(entity: TransientEntity) = removed(entity)

    /** The entity types of the entities the transaction created, changed or removed. */
    val affectedEntityTypes: Set<String> get() = MemoryStore.changedTypes()
}
