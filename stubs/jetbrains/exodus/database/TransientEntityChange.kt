// Stand-in for Xodus' transaction change records: one entity's change and its kind, and the session's change tracker.
package jetbrains.exodus.database

import jetbrains.youtrack.core.MemoryStore

enum class EntityChangeType { ADD, UPDATE, REMOVE }

class TransientEntityChange(val transientEntity: TransientEntity, val changeType: EntityChangeType)

/** The open transaction of a thread. */
class TransientStoreSession {
    val transientChangesTracker = TransientChangesTracker()
}

class TransientChangesTracker {
    /** The entity types of the entities the transaction created, changed or removed. */
    val affectedEntityTypes: Set<String> get() = MemoryStore.changedTypes()
}
