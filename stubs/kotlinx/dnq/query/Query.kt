// Stand-in for Xodus-DNQ's queries: lazily evaluated sequences over the in-memory store.
package kotlinx.dnq.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.NodeBase
import jetbrains.youtrack.core.MemEntity
import kotlinx.dnq.Links
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.toXd
import kotlin.reflect.KProperty1

interface XdQuery<out T : XdEntity> {
    val entityType: XdEntityType<T>?
    fun entities(): Sequence<Entity>

    val entityIterable: jetbrains.exodus.entitystore.EntityIterable
        get() = object : jetbrains.exodus.entitystore.EntityIterable {
            override fun iterator() = entities().toMutableList().iterator()
        }
}

class XdQueryImpl<out T : XdEntity>(override val entityType: XdEntityType<T>?, private val source: () -> Sequence<Entity>) : XdQuery<T> {
    override fun entities() = source().filter { !(it as MemEntity).isRemoved }
}

/** The entities at the end of a to-many link; changes go through the link and its opposite end. */
class XdMutableQuery<T : XdEntity>(
    private val owner: Entity,
    private val name: String,
    private val opposite: String?,
    private val oppositeSingle: Boolean,
    override val entityType: XdEntityType<T>?
) : XdQuery<T> {
    override fun entities() = owner.getLinks(name).asSequence()
    fun add(value: T) = Links.add(owner, name, value.entity, opposite, oppositeSingle)
    fun remove(value: T) = Links.remove(owner, name, value.entity, opposite)
    fun clear() = entities().toList().forEach { Links.remove(owner, name, it, opposite) }
}

fun <T : XdEntity> XdMutableQuery<T>.addAll(values: Sequence<T>) = values.toList().forEach { add(it) }
fun <T : XdEntity> XdMutableQuery<T>.addAll(values: Iterable<T>) = values.forEach { add(it) }
fun <T : XdEntity> XdMutableQuery<T>.addAll(values: XdQuery<T>) = addAll(values.asSequence())


fun <T : XdEntity> XdQuery<T>.asSequence(): Sequence<T> = entities().map { it.toXd<T>() }
fun <T : XdEntity> XdQuery<T>.asIterable(): Iterable<T> = asSequence().asIterable()
operator fun <T : XdEntity> XdQuery<T>.iterator(): Iterator<T> = asSequence().iterator()
fun <T : XdEntity> XdQuery<T>.toList(): List<T> = asSequence().toList()
fun <T : XdEntity> XdQuery<T>.firstOrNull(): T? = asSequence().firstOrNull()
fun XdQuery<*>.isEmpty(): Boolean = entities().none()
fun XdQuery<*>.isNotEmpty(): Boolean = entities().any()
val XdQuery<*>.isEmpty: Boolean @JvmName("isEmptyProperty") get() = entities().none()
val XdQuery<*>.isNotEmpty: Boolean @JvmName("isNotEmptyProperty") get() = entities().any()
operator fun <T : XdEntity> XdQuery<T>.contains(entity: T?): Boolean = entity != null && entities().any { it == entity.entity }

fun <T : XdEntity> XdEntityType<T>.emptyQuery(): XdQuery<T> = XdQueryImpl(this) { emptySequence() }
fun <T : XdEntity> XdQuery<T>.emptyQuery(): XdQuery<T> = XdQueryImpl(entityType) { emptySequence() }

private fun <T : XdEntity> XdQuery<T>.derive(f: (Sequence<Entity>) -> Sequence<Entity>): XdQuery<T> = XdQueryImpl(entityType) { f(entities()) }

/** Keeps the entities for which [clause] holds; the clause is evaluated on each entity (one whose required link is not yet set matches none). */
fun <T : XdEntity> XdQuery<T>.filter(clause: FilteringContext.(T) -> XdSearchingNode): XdQuery<T> =
    derive { s -> s.filter { e -> runCatching { FilteringContext.clause(e.toXd()).matches }.getOrElse { if (it is IllegalStateException) false else throw it } } }
fun <T : XdEntity> XdEntityType<T>.filter(clause: FilteringContext.(T) -> XdSearchingNode): XdQuery<T> = all().filter(clause)

fun <T : XdEntity> XdQuery<T>.query(node: NodeBase): XdQuery<T> = derive { node.sort(it) }
fun <T : XdEntity> XdEntityType<T>.query(node: NodeBase): XdQuery<T> = all().query(node)
fun <T : XdEntity> XdQuery<T>.reversed(): XdQuery<T> = derive { it.toList().asReversed().asSequence() }

/** The distinct entities that [mapping] takes the entities of this query to; nulls are dropped. */
fun <S : XdEntity, T : XdEntity> XdQuery<S>.mapDistinct(mapping: (S) -> T?): XdQuery<T> =
    XdQueryImpl(null) { asSequence().mapNotNull { mapping(it)?.entity }.distinct() }

/** The distinct entities that the link [linkName] of the entities of this query leads to. */
fun <T : XdEntity> XdQuery<*>.mapDistinct(linkName: String, targetType: XdEntityType<T>): XdQuery<T> =
    XdQueryImpl(targetType) { entities().flatMap { it.getLinks(linkName).asSequence() }.distinct() }

/** The distinct entities of the queries that [mapping] gives for the entities of this one. */
fun <S : XdEntity, T : XdEntity> XdQuery<S>.flatMapDistinct(mapping: (S) -> XdQuery<T>): XdQuery<T> =
    XdQueryImpl(null) { asSequence().flatMap { mapping(it).entities() }.distinct() }

/** The entities of this query that are of [type]. */
fun <T : XdEntity> XdQuery<*>.filterIsInstance(type: XdEntityType<T>): XdQuery<T> =
    XdQueryImpl(type) { entities().filter { type.isInstance(XdEntityType.wrapAny(it)) } }

/** The entities of this query, then those of [other] that are not among them. */
fun <T : XdEntity> XdQuery<T>.union(other: XdQuery<T>): XdQuery<T> =
    XdQueryImpl(entityType ?: other.entityType) { (entities() + other.entities()).distinct() }

operator fun <T : XdEntity> XdQuery<T>.plus(other: XdQuery<T>): XdQuery<T> = union(other)




/** A condition of a filter, already evaluated on one entity. */
class XdSearchingNode(val matches: Boolean) {
    infix fun and(other: XdSearchingNode) = XdSearchingNode(matches && other.matches)
    infix fun or(other: XdSearchingNode) = XdSearchingNode(matches || other.matches)
}

/** The operators of a filter clause. */
object FilteringContext {
    infix fun Any?.eq(value: Any?) = XdSearchingNode(this == value)
    infix fun Any?.ne(value: Any?) = XdSearchingNode(this != value)
    @JvmName("eqOf")
    fun eq(left: Any?, right: Any?) = XdSearchingNode(left == right)
    @JvmName("neOf")
    fun ne(left: Any?, right: Any?) = XdSearchingNode(left != right)
    infix fun <V : Comparable<V>> V?.between(range: Pair<V, V>) = XdSearchingNode(this != null && this >= range.first && this <= range.second)
    infix fun <V : Comparable<V>> V?.lt(value: V) = XdSearchingNode(this != null && this < value)
    infix fun <V : Comparable<V>> V?.ge(value: V) = XdSearchingNode(this != null && this >= value)
    infix fun <V> V?.isIn(values: Iterable<V>) = XdSearchingNode(this in values)
    @JvmName("betweenOf")
    fun <V : Comparable<V>> between(value: V?, range: Pair<V, V>) = value.between(range)
    @JvmName("ltOf")
    fun <V : Comparable<V>> lt(value: V?, bound: V) = value.lt(bound)
    @JvmName("isInOf")
    fun <V> isIn(value: V?, values: Iterable<V>) = value.isIn(values)
    /** Whether the query has one of [values]. */
    fun containsIn(query: XdQuery<*>, values: Iterable<XdEntity>) = XdSearchingNode(values.any { v -> query.entities().any { it == v.entity } })
    fun isNotEmpty(query: XdQuery<*>?) = XdSearchingNode(query != null && query.entities().any())
}

/** The operators that files import by name; inside a filter clause FilteringContext's own answer. */
infix fun Any?.eq(value: Any?) = XdSearchingNode(this == value)
infix fun Any?.ne(value: Any?) = XdSearchingNode(this != value)
fun not(node: XdSearchingNode) = XdSearchingNode(!node.matches)
fun not(node: NodeBase): NodeBase = PropertyNode { !node.matches(it) }

/** The node that no entity matches. */
object None : NodeBase() {
    override fun matches(entity: Entity) = false
}

infix fun NodeBase.or(other: NodeBase): NodeBase = jetbrains.exodus.query.Or(this, other)

fun XdQuery<*>.size(): Int = entities().count()

@Suppress("UNCHECKED_CAST")
fun <T : XdEntity> XdQuery<T>.sortedBy(property: KProperty1<*, *>, asc: Boolean = true): XdQuery<T> = derive { s ->
    val comparator = nullsLast(compareBy<Entity> { (property as KProperty1<Any, Any?>).get(it.toXd()) as Comparable<Any>? })
    s.sortedWith(if (asc) comparator else comparator.reversed())
}


/** Query nodes over properties: `XdIssue::project eq project`, `XdBaseWorkItem::issue matches (...)`, `and`. */
infix fun <T : XdEntity, V> KProperty1<T, V>.eq(value: V): NodeBase = PropertyNode { it.toXd<T>().let { x -> get(x) == value } }
infix fun <T : XdEntity, V> KProperty1<T, V>.ne(value: V): NodeBase = PropertyNode { it.toXd<T>().let { x -> get(x) != value } }
@JvmName("eqOf")
fun <T : XdEntity, V> eq(property: KProperty1<T, V>, value: V): NodeBase = property eq value
infix fun <T : XdEntity, V : XdEntity?> KProperty1<T, V>.matches(node: NodeBase): NodeBase =
    PropertyNode { e -> get(e.toXd())?.let { node.matches(it.entity) } ?: false }
infix fun NodeBase.and(other: NodeBase): NodeBase = PropertyNode { matches(it) && other.matches(it) }
/** The entities whose property leads to one of [entities]. */
fun <T : XdEntity, V : XdEntity?> KProperty1<T, V>.inEntities(entities: Iterable<V>): NodeBase =
    PropertyNode { e -> get(e.toXd()) in entities }

private class PropertyNode(val test: (Entity) -> Boolean) : NodeBase() {
    override fun matches(entity: Entity) = test(entity)
}
