// Stand-in for YouTrack's REST resources over stored entities: all entities of a type, and a child collection.
package jetbrains.youtrack.gaprest.db.resource

import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.gap.resource.components.impl.entity.ChildEntitySequenceElementResource
import jetbrains.gap.resource.components.impl.link.ChildLink
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.findSecured
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.gap.resource.metadata.GapDelegate
import jetbrains.youtrack.gaprest.db.StoredProperty
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asSequence
import java.lang.reflect.ParameterizedType
import javax.ws.rs.NotFoundException
import kotlin.reflect.KMutableProperty1

/** All stored entities of [xdType], as REST entities of [T]. */
abstract class XodusRootEntitySequenceResource<T : DatabaseEntity, X : XdEntity>(storeProvider: Any?, val xdType: XdEntityType<X>) {
    @Suppress("UNCHECKED_CAST")
    val type: Class<T> get() = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<T>

    open fun assertUpdateAccess() {}

    fun getAll(): List<T> = xdType.all().asSequence().map { XodusDatabase.wrap(type, it.entity) }.filter { it.canAccess() }.toList()

    fun getElement(id: String): T = xdType.findById(id)?.let { XodusDatabase.wrap(type, it.entity) }?.takeIf { it.canAccess() }
        ?: throw NotFoundException("No ${type.simpleName} with id '$id'")

    open fun doCreate(entity: T): T {
        assertUpdateAccess()
        return entity.save()
    }
}

open class ChildEntitySequenceResourceFactory<P : DatabaseEntity, E : DatabaseEntity>(val type: Class<E>) {
    open fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, Collection<E>>, meta: MetaData<P, Collection<E>>): Any =
        XodusChildEntitySequenceResource(parent, property, meta)
}

/** Serves a link property: read it, or point it at another entity. */
class ChildLinkResourceFactory {
    fun <P, V> getSubResourceForEntity(parent: P, property: KMutableProperty1<P, V>, meta: MetaData<P, V>) = ChildLink(parent, property, meta)
}

/** Serves a property that holds one child entity of its parent. */
class ChildEntityResourceFactory {
    fun <P : DatabaseEntity, E : DatabaseEntity> getSubResourceForEntity(parent: P, property: KMutableProperty1<P, E?>, meta: MetaData<P, E?>) =
        ChildEntityResource(parent, property)
}

/** One child entity of [parent]: writing saves a new child in its place, if the parent lets this property change. */
class ChildEntityResource<P : DatabaseEntity, E : DatabaseEntity>(val parent: P, val property: KMutableProperty1<P, E?>) {
    fun doGet(): E? = property.get(parent)

    fun doSet(value: E): E {
        if (!parent.canAccess()) throw NotFoundException()
        assertAccess(parent.canUpdateProperty(property))
        return value.save { property.set(parent, it) }
    }
}

/**
 * Creates stored entities of a root resource: the new entity is filled from the incoming one; a provided read-only
 * link (such as a work item's issue) names the parent it is created in.
 */
interface XodusEntityCreator<T : DatabaseEntity> {
    fun doCreate(entity: T): T = entity.save { saved ->
        GapDelegate.delegates(entity).filter { (name, delegate) -> !delegate.editable && entity.incoming!!.containsKey(name) }
            .forEach { (name, _) -> (entity.incoming!![name] as? DatabaseEntity)?.let { StoredProperty.set(saved, name, it.findSecured()) } }
    }
}

/** Finds the stored entity that an incoming one names, among those a reader may see. */
interface XodusEntityFinder<P, E : DatabaseEntity> {
    val parent: P

    fun assertCanAccess(entity: E?) {
        if (entity != null && !entity.canAccess()) throw NotFoundException()
    }

    fun doFind(parent: P, value: E): E? = doFind(value)

    fun doFind(parent: P, value: DatabaseEntity, clazz: Class<out E>): E? = XodusDatabase.find(clazz, value.id)

    fun doFind(value: E): E? = doFind(parent, value, value.javaClass)

    fun find(value: E): E? = doFind(value)?.also { assertCanAccess(it) }
}

/** A collection of child entities of [parent]: creating adds a new child, deleting deletes one. */
open class XodusChildEntitySequenceResource<P : DatabaseEntity, E : DatabaseEntity>(
    val parent: P,
    val property: KMutableProperty1<P, Collection<E>>,
    val meta: MetaData<P, Collection<E>>
) {
    open fun assertAccess() {
        if (!parent.canAccess()) throw NotFoundException()
    }

    open fun assertUpdateAccess() {
        assertAccess()
        assertAccess(parent.canUpdate())
    }

    fun getAll(): List<E> = property.get(parent).filter { meta.filter?.invoke(parent, it) ?: true }

    open fun doCreate(entity: E): E = entity.save<E> { (property.get(parent) as MutableCollection<E>).add(it) }

    open fun doApply(entity: E): E {
        assertUpdateAccess()
        return doCreate(entity)
    }

    open fun doDelete(entity: E) {
        entity.delete()
    }

    open fun getElementResource(element: E): Any = ChildEntitySequenceElementResource(element, this, meta)
}
