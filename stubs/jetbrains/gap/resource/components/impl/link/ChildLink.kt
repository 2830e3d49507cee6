// Stand-in for YouTrack's REST resource of a single link of an entity.
package jetbrains.gap.resource.components.impl.link

import jetbrains.gap.resource.metadata.MetaData
import kotlin.reflect.KMutableProperty1

open class ChildLink<P, V>(val parent: P, val property: KMutableProperty1<P, V>, val meta: MetaData<P, V>) {
    open fun doFind(value: V): V? = value
}
