// Stand-in for YouTrack's REST resources: a root singleton entity, and sub-paths served by an entity's properties.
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
