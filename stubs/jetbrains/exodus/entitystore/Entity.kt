// Stand-in for the Xodus entity store's entity interfaces; the in-memory store is jetbrains.youtrack.core.MemoryStore.
package jetbrains.exodus.entitystore

/**
 * Only part of Xodus' Entity and EntityIterable, which also list property names and combine
 * results.
 */
interface EntityId {
    val typeId: Int
    val localId: Long
}

interface EntityIterable : MutableIterable<Entity>

interface Entity {
    val type: String
    fun getId(): EntityId
    fun toIdString(): String
    fun getProperty(name: String): Comparable<*>?
    fun setProperty(name: String, value: Comparable<*>): Boolean
    fun deleteProperty(name: String): Boolean
    fun getBlobString(name: String): String?
    fun setBlobString(name: String, value: String): Boolean
    fun getLink(name: String): Entity?
    fun setLink(name: String, target: Entity?): Boolean
    fun setLink(name: String, targetId: EntityId): Boolean
    fun addLink(name: String, target: Entity): Boolean
    fun deleteLink(name: String, target: Entity): Boolean
    fun deleteLinks(name: String)
    fun getLinks(name: String): EntityIterable
    fun delete(): Boolean
}
