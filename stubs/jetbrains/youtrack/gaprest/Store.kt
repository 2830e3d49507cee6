// Stand-in for the store handle of YouTrack's REST layer.
package jetbrains.youtrack.gaprest

import jetbrains.youtrack.core.transactional

class TransientEntityStore {
    /** Runs [block] in a transaction; the in-memory store has one at a time, so a new one joins the current. */
    val modelMetaData get() = jetbrains.exodus.query.metadata.ModelMetaDataImpl.current

    /** The thread's open transaction, if any. */
    val threadSession get() = if (jetbrains.youtrack.core.MemoryStore.inTransaction()) jetbrains.exodus.database.TransientStoreSession() else null

    fun <T> transactional(isNew: Boolean = false, block: () -> T): T = transactional(block)
}

val transientEntityStore = TransientEntityStore()
