// Stand-in for Xodus-DNQ's Kotlin entity layer over the in-memory store (jetbrains.youtrack.core.MemoryStore).
package kotlinx.dnq

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.MemoryStore
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdQueryImpl
import java.util.concurrent.ConcurrentHashMap

abstract class XdEntity(val entity: Entity) {
    open fun constructor() {}
    open fun beforeFlush() {}
    open fun delete() {
        entity.delete()
    }

    val isNew: Boolean get() = (entity as TransientEntity).isNew
    val isRemoved: Boolean get() = (entity as TransientEntity).isRemoved
    val xdId: String get() = entity.toIdString()
    val entityId: EntityId get() = entity.getId()

    override fun equals(other: Any?) = other is XdEntity && other.entity.toIdString() == entity.toIdString()
    override fun hashCode() = entity.toIdString().hashCode()
    override fun toString() = "${javaClass.simpleName}(${entity.toIdString()})"
}

abstract class XdEntityType<out T : XdEntity>(val entityType: String) {
    @Suppress("LeakingThis")
    private val xdClass: Class<*> = javaClass.enclosingClass ?: javaClass

    init {
        types[entityType] = this
    }

    fun isInstance(xd: XdEntity) = xdClass.isInstance(xd)

    @Suppress("UNCHECKED_CAST")
    fun wrap(entity: Entity): T =
        (xdClass.getConstructor(Entity::class.java).newInstance(entity)) as T

    fun naturalWrap(entity: Entity): T = wrap(entity)

    open fun new(init: T.() -> Unit = {}): T {
        var xd: T? = null
        MemoryStore.create(entityType) { e -> wrap(e).also { xd = it } }
        return xd!!.apply {
            constructor()
            init()
        }
    }

    fun all(): XdQuery<T> = XdQueryImpl(this) {
        MemoryStore.all().asSequence().filter { e -> types[e.type]?.let { xdClass.isAssignableFrom(it.xdClass) } == true }
    }

    @Suppress("UNCHECKED_CAST")
    fun findById(xdId: String): T? = MemoryStore.byIdString(xdId)?.let { e -> wrapAny(e).takeIf { isInstance(it) } as T? }

    companion object {
        private val types = ConcurrentHashMap<String, XdEntityType<*>>()

        fun wrapAny(entity: Entity): XdEntity =
            (types[entity.type] ?: throw IllegalStateException("Unknown entity type ${entity.type}")).wrap(entity)
    }
}

/**
 * The storeContainer argument is ignored here, so every type lives in the one in-memory store,
 * unlike Xodus-DNQ, where the container gives the type its store.
 */
open class XdNaturalEntityType<out T : XdEntity>(entityType: String, storeContainer: Any? = null) : XdEntityType<T>(entityType) {
    open val compositeIndices: List<List<kotlin.reflect.KProperty1<*, *>>> = emptyList()
}

abstract class XdEnumEntity(entity: Entity) : XdEntity(entity) {
    val name: String get() = entity.getProperty("name") as String
}

/**
 * Here too the storeContainer argument is ignored.
 */
abstract class XdEnumEntityType<T : XdEnumEntity>(entityType: String, storeContainer: Any? = null) : XdEntityType<T>(entityType) {
    /** An enum value: one entity per name, made on first use. */
    fun enumField(init: T.() -> Unit = {}): kotlin.properties.ReadOnlyProperty<XdEnumEntityType<T>, T> =
        kotlin.properties.ReadOnlyProperty { _, property ->
            all().let { q -> q.entities().firstOrNull { it.getProperty("name") == property.name } }?.let { wrap(it) }
                ?: new { entity.setProperty("name", property.name); init() }
        }
}

fun <T : XdEntity> Entity.toXd(): T {
    @Suppress("UNCHECKED_CAST")
    return XdEntityType.wrapAny(this) as T
}
