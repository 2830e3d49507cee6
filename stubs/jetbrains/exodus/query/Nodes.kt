// Stand-in for Xodus' query tree nodes, evaluated in memory by kotlinx.dnq.query.
package jetbrains.exodus.query

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.MemEntity

/**
 * Each node here tests entities one by one in memory through matches and sort, whereas Xodus nodes
 * build results backed by the store, and its QueryEngine, empty here, runs them.
 */
abstract class NodeBase {
    abstract fun matches(entity: Entity): Boolean
    open fun sort(entities: Sequence<Entity>): Sequence<Entity> = entities.filter { matches(it) }
}

class PropertyEqual(val name: String, val value: Comparable<*>?) : NodeBase() {
    override fun matches(entity: Entity) = entity.getProperty(name) == value
}

class PropertyRange(val name: String, val min: Comparable<*>, val max: Comparable<*>) : NodeBase() {
    @Suppress("UNCHECKED_CAST")
    override fun matches(entity: Entity): Boolean {
        val value = entity.getProperty(name) as Comparable<Any>? ?: return false
        return value >= min && value <= max
    }
}

class SortByProperty(val source: NodeBase?, val propertyName: String, val ascending: Boolean) : NodeBase() {
    override fun matches(entity: Entity) = source?.matches(entity) ?: true

    @Suppress("UNCHECKED_CAST")
    override fun sort(entities: Sequence<Entity>): Sequence<Entity> {
        val comparator = nullsLast(compareBy<Entity> { it.getProperty(propertyName) as Comparable<Any>? })
        return entities.filter { matches(it) }.sortedWith(if (ascending) comparator else comparator.reversed())
    }
}

// A null target matches the entities without the link.
class LinkEqual(val name: String, val target: Entity?) : NodeBase() {
    override fun matches(entity: Entity) = if (target == null) entity.getLinks(name).none() else entity.getLinks(name).any { it == target } ||
        target is MemEntity && target.isRemoved && entity is MemEntity && entity.links[name]?.contains(target) == true
}

class LinkNotNull(val name: String) : NodeBase() {
    override fun matches(entity: Entity) = entity.getLinks(name).any()
}

class Or(val left: NodeBase, val right: NodeBase) : NodeBase() {
    override fun matches(entity: Entity) = left.matches(entity) || right.matches(entity)
}

/** The entities of a given collection. */
class IterableDecorator(entities: Iterable<Entity>) : NodeBase() {
    private val set = entities.toSet()
    override fun matches(entity: Entity) = entity in set
}

/** The store's query engine; queries here are evaluated in memory, so it has nothing to offer. */
object QueryEngine
