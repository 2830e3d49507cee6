// Stand-in for YouTrack's REST move of an entity in an ordered list: `moved` goes right after `leading` (first without one).
package jetbrains.charisma.persistent.sortOrder

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.metadata.nullableDelegate
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.toList

abstract class OrdinalBasedEntityInDatabaseOrder<T : Entity, X> : Entity() where X : XdEntity, X : OrdinalBasedEntity {
    var leading: T? by nullableDelegate<OrdinalBasedEntityInDatabaseOrder<T, X>, T>()
    var moved: T? by nullableDelegate<OrdinalBasedEntityInDatabaseOrder<T, X>, T>()

    abstract fun unwrapLeading(): X?
    abstract fun unwrapMoved(): X
    abstract fun findLeading(entity: T?): T?
    abstract fun findMoved(entity: T): T
    abstract val sortedElementsCount: Int
    abstract fun resetOrder()
    abstract val key: XdEntity?
    abstract fun getSortedElements(): XdQuery<X>

    override fun updateFrom(that: Entity) {
        that as OrdinalBasedEntityInDatabaseOrder<T, X>
        leading = findLeading(that.leading)
        moved = findMoved(that.moved ?: throw javax.ws.rs.BadRequestException("moved is required"))
        val movedXd = unwrapMoved()
        val order = getSortedElements().toList().filter { it != movedXd }.toMutableList()
        order.add(unwrapLeading()?.let { order.indexOf(it) + 1 } ?: 0, movedXd)
        order.forEachIndexed { i, x -> x.ordinal = i }
    }
}
