// Stand-in for Xodus-DNQ's queries: the set operators and the empty query that search filters use.
package kotlinx.dnq.query

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

/** The entities of this query that are also in [other]. */
infix fun <T : XdEntity> XdQuery<T>.intersect(other: XdQuery<T>): XdQuery<T> =
    XdQueryImpl(entityType ?: other.entityType) { other.entities().toSet().let { set -> entities().filter { it in set } } }

fun <T : XdEntity> XdQuery<T>.toSet(): Set<T> = asSequence().toSet()

fun <T : XdEntity> emptyQuery(type: XdEntityType<T>): XdQuery<T> = type.emptyQuery()
