// Stand-in for Xodus-DNQ's utilities: persistent ids of the in-memory store's entities, the store itself.
package jetbrains.teamsys.dnq.runtime.util

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.MemoryStore

object DnqUtils {
    fun toPersistentId(entity: Entity): Long = entity.getId().localId

    fun getModelMetaData() = jetbrains.exodus.query.metadata.ModelMetaDataImpl.current

    fun fromPersistentId(id: Long): Entity = MemoryStore.byId(id) ?: throw IllegalStateException("No entity $id")

    fun getTransientStore() = jetbrains.youtrack.gaprest.transientEntityStore
}
