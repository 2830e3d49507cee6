// Stand-in for YouTrack's REST resource of a link property: read it, or point it at the entity a request names.
package jetbrains.gap.resource.components.impl.link

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.util.find
import kotlin.reflect.KMutableProperty1

open class ChildLink<P, V>(val parent: P, val property: KMutableProperty1<P, V>, val meta: MetaData<P, V>) {
    /** The stored entity that [value] names. */
    @Suppress("UNCHECKED_CAST")
    open fun doFind(value: V): V? = ((value as? Entity)?.find() ?: value) as V

    fun doGet(): V = property.get(parent)

    @Suppress("UNCHECKED_CAST")
    fun doSet(value: V?): V = (value?.let { doFind(it) } as V).also { property.set(parent, it) }
}
