// Stand-in for YouTrack's REST resources of an entity reached through a property: one entity with its sub-paths, or a read-only list of them.
package jetbrains.gap.resource.components.impl.delegate

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import javax.ws.rs.NotFoundException
import kotlin.reflect.KProperty1

/** One entity: read and updated as a whole, its properties as sub-paths. */
class SingleValueWithSubResources<T : Entity>(val element: T) : DelegateBasedSubResourceGetter<T>

fun <T : Entity> singleValueWithSubResources(element: T) = SingleValueWithSubResources(element)

@JvmName("singleValueWithSubResourcesOf")
fun <T : Entity> T.singleValueWithSubResources() = SingleValueWithSubResources(this)

/** The elements of a collection property of [parent] that [filter] lets a reader see; each element by id. */
open class ReadOnlySequenceWithSubResources<P, E>(val parent: P, val property: KProperty1<P, Collection<E>>, val filter: ((P, Any?) -> Boolean)?) {
    open fun getAll(): List<E> = property.get(parent).filter { filter?.invoke(parent, it) ?: true }

    open fun getElementById(id: String): Any = getElementResource(getAll().firstOrNull { (it as Entity).id == id } ?: throw elementNotFound(id))

    fun elementNotFound(id: String) = NotFoundException("No element with id '$id'")

    open fun getElementResource(element: E): Any = element as Any
}
