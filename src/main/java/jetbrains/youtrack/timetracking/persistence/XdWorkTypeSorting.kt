/*
 * Singleton entity that holds how work types are sorted: an optional link to an
 * XdWorkTypeSortingProperty and a desc flag, both left unset when the singleton is first created.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer

import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.XdEntity
import kotlinx.dnq.singleton.XdSingletonEntityType

class XdWorkTypeSorting(entity: Entity) : XdEntity(entity) {
    companion object : XdSingletonEntityType<XdWorkTypeSorting>("WorkTypeSorting", TransientStoreContainer) {
        override fun initSingleton(entity: XdWorkTypeSorting) {
        }
    }

    var property by xdLink0_1(XdWorkTypeSortingProperty)
    var desc by xdBooleanProp()
}
