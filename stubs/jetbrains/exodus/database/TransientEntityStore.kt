// Stand-in for Xodus-DNQ's transient entity store: the handle of the in-memory store, one for the host (bean
// "transientEntityStore", the same as jetbrains.youtrack.gaprest.transientEntityStore).
package jetbrains.exodus.database

import jetbrains.youtrack.core.transactional
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration

class TransientEntityStore {
    val modelMetaData get() = jetbrains.exodus.query.metadata.ModelMetaDataImpl.current

    /** The thread's open transaction, if any. */
    val threadSession get() = if (jetbrains.youtrack.core.MemoryStore.inTransaction()) TransientStoreSession() else null

    /** The store below: in memory, so it has no location on disk. */
    val persistentStore = PersistentStore("memory")

    /** Runs [block] in a transaction; the in-memory store has one at a time, so a new one joins the current. */
    fun <T> transactional(isNew: Boolean = false, block: () -> T): T = transactional(block)

    class PersistentStore(val location: String)
}

/** Makes the store handle a bean. */
@Configuration
open class TransientEntityStoreConfiguration {
    @Bean("transientEntityStore")
    open fun transientEntityStore(): TransientEntityStore = jetbrains.youtrack.gaprest.transientEntityStore
}
