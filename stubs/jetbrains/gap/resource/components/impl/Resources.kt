// Stand-in for YouTrack's REST resources: a root singleton entity, sub-paths served by an entity's properties, and an
// entity that is only read.
package jetbrains.gap.resource.components.impl

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.host.ApiNavigation
import kotlin.reflect.KClass

interface SingletonRootEntityResource<T : Entity> {
    fun doGet(): T?
    fun getBaseType(): KClass<out T>
}

/** Serves the property named by a path segment of this resource's entity. */
interface DelegateBasedSubResourceGetter<T> {
    fun getSubResource(path: String): Any = ApiNavigation.property(this, path)
}

/** An entity served for reading only. */
class ReadOnlyEntity<T : Entity>(val element: T)
