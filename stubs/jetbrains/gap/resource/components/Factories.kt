// Stand-in for YouTrack's REST resource factories: what serves a property of an entity as a sub-path.
package jetbrains.gap.resource.components

import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KClass
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KProperty1

interface ReadOnlyResourceFactory<P, C> {
    fun getSubResourceForEntity(parent: P, property: KProperty1<P, C>, filter: ((P, Any) -> Boolean)?): Any?
}

interface ResourceFactory<P, V> {
    fun getSubResourceForEntity(parent: P, property: KMutableProperty1<P, V>, meta: MetaData<P, V>): Any
}

/** A root resource serving a sequence of entities (filtered by the request, a page of [defaultTopValue] by default) and each of them by id. */
interface SequenceGetter<T> {
    val defaultTopValue: Int get() = 42
    fun getAll(): Sequence<T>
    fun filterAll(query: String?): Sequence<T> = getAll()
    fun getElementResource(element: T): Any
    fun getBaseType(): KClass<out Any>? = null
}
