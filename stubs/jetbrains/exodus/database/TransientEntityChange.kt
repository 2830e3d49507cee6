// Stand-in for Xodus-DNQ's entity change: one entity's part in a committed transaction, as the event change handlers get it.
package jetbrains.exodus.database

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.EntityChange

/** Tells which entities a transaction removed. */
interface TransientChangesTracker {
    fun isRemoved(entity: TransientEntity): Boolean
}

/** [change] as the change handlers read it: the entity (new if the transaction created it) and, if removed, its last state. */
class TransientEntityChange(val change: EntityChange) {
    private val entity = change.entity as TransientEntity

    val transientEntity: TransientEntity = object : TransientEntity by entity {
        override val isNew get() = change.isNew
        override val isRemoved get() = change.isRemoved
        override fun equals(other: Any?) = other === this || other == entity
        override fun hashCode() = entity.hashCode()
    }

    /** The entity as it was when the transaction ended (a removed one keeps its last properties and links). */
    val snapshotEntity: Entity get() = entity

    val changesTracker = object : TransientChangesTracker {
        override fun isRemoved(entity: TransientEntity) = change.isRemoved && entity == transientEntity
    }
}
