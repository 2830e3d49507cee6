// Stand-in for YouTrack's REST resources over a property's list, and over a single entity with sub-paths.
package jetbrains.gap.resource.components.impl.delegate

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.components.impl.DelegateBasedSubResourceGetter
import javax.ws.rs.NotFoundException
import kotlin.reflect.KProperty1

open class ReadOnlySequenceWithSubResources<P, E : Entity>(val parent: P, val property: KProperty1<P, List<E>>, val filter: ((P, Any?) -> Boolean)?) {
    fun getAll(): List<E> = property.get(parent).filter { filter?.invoke(parent, it) ?: true }
    open fun getElementById(id: String): Any = getElementResource(getAll().firstOrNull { it.id == id } ?: throw elementNotFound(id))
    fun elementNotFound(id: String) = NotFoundException("No element with id '$id'")
    open fun getElementResource(element: E): Any = element.singleValueWithSubResources()
}

class SingleValueWithSubResources<T : Entity>(val value: T) : DelegateBasedSubResourceGetter<T>

fun <T : Entity> singleValueWithSubResources(value: T) = SingleValueWithSubResources(value)
@JvmName("singleValueWithSubResourcesOf")
fun <T : Entity> T.singleValueWithSubResources() = SingleValueWithSubResources(this)
