// Stand-in for YouTrack's REST entities over the database: a REST entity that wraps a stored entity, the default
// reading and writing of its properties from the stored entity's properties of the same name, and link collections.
package jetbrains.youtrack.gaprest.db

import jetbrains.exodus.query.QueryEngine
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.MemoryStore
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.toXd
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty
import kotlin.reflect.KType
import kotlin.reflect.full.memberProperties
import jetbrains.exodus.entitystore.Entity as StoreEntity

abstract class DatabaseEntity : Entity() {
    /** The stored entity this one wraps; null for an incoming one. */
    var storedEntity: StoreEntity? = null

    /** The stored entity: this one's, or for an incoming one the one its id names. */
    val entity: StoreEntity get() = storedEntity ?: xdEntity.entity

    abstract val xdEntity: XdEntity

    override val id: String
        get() = storedEntity?.toIdString() ?: super.id

    open fun delete() = xdEntity.delete()

    open fun canUpdateProperty(property: kotlin.reflect.KProperty1<*, *>) = canUpdate()

    fun assertUpdateAccess(property: KProperty<*>? = null) {
        if (!canUpdate()) throw javax.ws.rs.ForbiddenException("You may not update ${property?.name ?: javaClass.simpleName}")
    }
}

object XodusDatabase {
    fun <T> wrap(type: Class<T>, entity: StoreEntity): T =
        type.getDeclaredConstructor().newInstance().also { (it as DatabaseEntity).storedEntity = entity }

    fun <T : Any> wrap(type: KClass<T>, entity: StoreEntity): T = wrap(type.java, entity)

    /** The stored entity with [id] as a REST entity of [type], if it is one of that type's stored entities. */
    fun <T : DatabaseEntity> find(type: Class<T>, id: String): T? =
        MemoryStore.byIdString(id)?.let { wrap(type, it) }?.takeIf { runCatching { it.xdEntity }.isSuccess }
}

/** The REST view of stored values: stored entities become REST entities of the property's type. */
object StoredProperty {
    private fun xdProperty(thisRef: Entity, name: String): Pair<XdEntity, KProperty<*>> {
        val xd = (thisRef as DatabaseEntity).xdEntity
        return xd to (xd::class.memberProperties.firstOrNull { it.name == name }
            ?: throw IllegalStateException("${xd.javaClass.simpleName} has no property $name"))
    }

    private fun classOf(type: KType): Class<*> {
        val classifier = type.classifier as KClass<*>
        val element = if (Collection::class.java.isAssignableFrom(classifier.java)) type.arguments.first().type!!.classifier else classifier
        return (element as KClass<*>).java
    }

    fun get(thisRef: Entity, name: String, type: KType): Any? {
        val (xd, property) = xdProperty(thisRef, name)
        return when (val raw = property.getter.call(xd)) {
            is XdEntity -> XodusDatabase.wrap(classOf(type), raw.entity)
            is XdMutableQuery<*> -> LinkDatabaseEntitiesManyToMany<DatabaseEntity, Entity>(thisRef as DatabaseEntity, name, null, classOf(type) as Class<out Entity>)
            is XdQuery<*> -> raw.entities().map { XodusDatabase.wrap(classOf(type), it) }.toMutableList()
            else -> raw
        }
    }

    fun set(thisRef: Entity, name: String, value: Any?) {
        val (xd, property) = xdProperty(thisRef, name)
        when (value) {
            is Collection<*> -> (property.getter.call(xd) as XdMutableQuery<XdEntity>).let { link ->
                val wanted = value.map { (it as DatabaseEntity).xdEntity }
                link.entities().toList().map { it.toXd<XdEntity>() }.filter { it !in wanted }.forEach { link.remove(it) }
                wanted.forEach { link.add(it) }
            }
            is DatabaseEntity -> (property as KMutableProperty1<XdEntity, Any?>).set(xd, value.xdEntity)
            else -> (property as KMutableProperty1<XdEntity, Any?>).set(xd, value)
        }
    }
}

/** REST entities over stored ones: a collection whose [iterable] gives the stored entities. */
interface DatabaseEntities<E : Entity> : MutableCollection<E> {
    val entityType: Class<out E>?
    val iterable: Iterable<StoreEntity>

    fun getQueryEngine(): QueryEngine = QueryEngine

    @Suppress("UNCHECKED_CAST")
    fun wrapTarget(entity: StoreEntity): E = XodusDatabase.wrap(entityType ?: throw IllegalStateException("No entity type"), entity) as E

    override val size: Int get() = iterable.count()
    override fun isEmpty() = size == 0
    override fun contains(element: E) = iterable.any { it.toIdString() == element.id }
    override fun containsAll(elements: Collection<E>) = elements.all { contains(it) }
    override fun addAll(elements: Collection<E>) = elements.map { add(it) }.any { it }
    override fun removeAll(elements: Collection<E>) = elements.map { remove(it) }.any { it }
    override fun retainAll(elements: Collection<E>) = removeAll(filter { e -> elements.none { it.id == e.id } })
    override fun clear() {
        removeAll(toList())
    }

    override fun iterator(): MutableIterator<E> {
        val items = iterable.map { wrapTarget(it) }.iterator()
        return object : MutableIterator<E> {
            var last: E? = null
            override fun hasNext() = items.hasNext()
            override fun next() = items.next().also { last = it }
            override fun remove() {
                remove(last!!)
            }
        }
    }
}

/** The REST entities at the end of the stored to-many link [name] of [source]; adding and removing change the link. */
open class ChildDatabaseEntities<S : DatabaseEntity, E : Entity>(
    val source: S,
    val name: String,
    val oppositeName: String?,
    override val entityType: Class<out E>?
) : DatabaseEntities<E> {
    @Suppress("UNCHECKED_CAST")
    private val link: XdMutableQuery<XdEntity>
        get() = source.xdEntity::class.memberProperties.first { it.name == name }.getter.call(source.xdEntity) as XdMutableQuery<XdEntity>

    override val iterable: Iterable<StoreEntity> get() = link.entities().asIterable()

    override fun add(element: E): Boolean {
        link.add((element as DatabaseEntity).xdEntity)
        return true
    }

    override fun remove(element: E): Boolean {
        link.remove((element as DatabaseEntity).xdEntity)
        return true
    }
}

open class LinkDatabaseEntitiesManyToMany<S : DatabaseEntity, E : Entity>(source: S, name: String, oppositeName: String?, type: Class<out E>?) :
    ChildDatabaseEntities<S, E>(source, name, oppositeName, type)
