// Stand-in for YouTrack's REST entities over the database: a REST entity that wraps a stored entity, the default
// reading and writing of its properties from the stored entity's properties of the same name, and link collections.
package jetbrains.youtrack.gaprest.db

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
    var entity: StoreEntity? = null

    abstract val xdEntity: XdEntity

    override var id: String
        get() = entity?.toIdString() ?: super.id
        set(value) {
            super.id = value
        }

    open fun delete() = xdEntity.delete()

    open fun canUpdateProperty(property: kotlin.reflect.KProperty1<*, *>) = canUpdate()

    fun assertUpdateAccess(property: KProperty<*>? = null) {
        if (!canUpdate()) throw javax.ws.rs.ForbiddenException("You may not update ${property?.name ?: javaClass.simpleName}")
    }
}

object XodusDatabase {
    fun <T> wrap(type: Class<T>, entity: StoreEntity): T =
        type.getDeclaredConstructor().newInstance().also { (it as DatabaseEntity).entity = entity }

    fun <T : Any> wrap(type: KClass<T>, entity: StoreEntity): T = wrap(type.java, entity)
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
            is XdMutableQuery<*> -> DatabaseEntities<DatabaseEntity, Entity>(thisRef as DatabaseEntity, name, null, classOf(type) as Class<out Entity>)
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

/** The REST entities at the end of a stored to-many link; adding and removing change the link. */
open class DatabaseEntities<S : DatabaseEntity, E : Entity>(
    val source: S,
    val name: String,
    val oppositeName: String?,
    val type: Class<out E>?
) : AbstractMutableCollection<E>() {
    @Suppress("UNCHECKED_CAST")
    private val link: XdMutableQuery<XdEntity>
        get() = source.xdEntity::class.memberProperties.first { it.name == name }.getter.call(source.xdEntity) as XdMutableQuery<XdEntity>

    open val iterable: Iterable<StoreEntity> get() = link.entities().asIterable()

    @Suppress("UNCHECKED_CAST")
    fun wrapTarget(entity: StoreEntity): E = XodusDatabase.wrap(type ?: throw IllegalStateException("No type of $name"), entity) as E

    override val size: Int get() = iterable.count()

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

    override fun add(element: E): Boolean {
        link.add((element as DatabaseEntity).xdEntity)
        return true
    }

    override fun remove(element: E): Boolean {
        link.remove((element as DatabaseEntity).xdEntity)
        return true
    }
}

open class ChildDatabaseEntities<S : DatabaseEntity, E : Entity>(source: S, name: String, oppositeName: String?, type: Class<out E>?) :
    DatabaseEntities<S, E>(source, name, oppositeName, type)

open class LinkDatabaseEntitiesManyToMany<S : DatabaseEntity, E : Entity>(source: S, name: String, oppositeName: String?, type: Class<out E>?) :
    DatabaseEntities<S, E>(source, name, oppositeName, type)
