// Stand-in for Xodus-DNQ's findOrNew: finds an entity with the property values the block sets, else keeps the new one.
package kotlinx.dnq.creator

import jetbrains.youtrack.core.MemEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

fun <T : XdEntity> XdEntityType<T>.findOrNew(findQuery: T.() -> Unit): T {
    var before: Map<String, Comparable<*>> = emptyMap()
    val probe = new {
        before = HashMap((entity as MemEntity).props)
        findQuery()
    }
    val wanted = (probe.entity as MemEntity).props.filter { (k, v) -> before[k] != v }
    val found = all().entities().firstOrNull { e -> e != probe.entity && wanted.all { (k, v) -> e.getProperty(k) == v } }
        ?: return probe
    probe.entity.delete()
    return wrap(found)
}
