// Stand-in for the persistent store under YouTrack's transient one: the link names it knows, by id.
package jetbrains.youtrack.core.persistent

import jetbrains.youtrack.core.MemoryStore

class PersistentEntityStore {
    private val linkIds = java.util.concurrent.ConcurrentHashMap<String, Int>()

    /** The current transaction: the in-memory store's, which must be open. */
    val andCheckCurrentTransaction: Any
        get() = MemoryStore.takeIf { it.inTransaction() } ?: throw IllegalStateException("No transaction: use transactional { }")

    /** The id of link [name]; with [allowCreate] a new name gets the next id. */
    fun getLinkId(txn: Any, name: String, allowCreate: Boolean): Int =
        if (allowCreate) linkIds.computeIfAbsent(name) { linkIds.size } else linkIds[name] ?: -1
}

val persistentEntityStore = PersistentEntityStore()
