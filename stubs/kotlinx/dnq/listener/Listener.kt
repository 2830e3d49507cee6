// Stand-in for Xodus-DNQ's entity listeners, called by the in-memory store at flush.
package kotlinx.dnq.listener

import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

/**
 * Only sync callbacks here; Xodus-DNQ's listener also has async ones.
 */
interface XdEntityListener<in T : XdEntity> {
    fun addedSyncBeforeConstraints(added: T) {}
    fun updatedSyncBeforeConstraints(old: T, current: T) {}
    fun removedSyncBeforeConstraints(removed: T) {}
    fun addedSync(added: T) {}
    fun updatedSync(old: T, current: T) {}
    fun removedSync(removed: T) {}
}

fun <T : XdEntity> TransientChangesMultiplexer.addListener(type: XdEntityType<T>, listener: XdEntityListener<T>) {
    @Suppress("UNCHECKED_CAST")
    listeners.add(TransientChangesMultiplexer.Registration(type, listener as XdEntityListener<XdEntity>))
}
