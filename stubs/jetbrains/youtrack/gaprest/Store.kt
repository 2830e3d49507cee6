// Stand-in for the store handle of YouTrack's REST layer.
package jetbrains.youtrack.gaprest

import jetbrains.youtrack.core.transactional

class TransientEntityStore {
    /** Runs [block] in a transaction; the in-memory store has one at a time, so a new one joins the current. */
    val modelMetaData get() = jetbrains.exodus.query.metadata.ModelMetaDataImpl.current

    fun <T> transactional(isNew: Boolean = false, block: () -> T): T = transactional(block)
}

val transientEntityStore = TransientEntityStore()
