/*
 * Provides two ways to sort work item types by name: NAME compares names as they are, and
 * NAME_IGNORE_CASE compares them ignoring case. The values live in the transient store. sort turns
 * a query into an iterable and orders it ascending or descending with the chosen comparator.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable

class XdWorkTypeSortingProperty(entity: Entity) : XdEnumEntity(entity) {
    companion object : XdEnumEntityType<XdWorkTypeSortingProperty>("WorkTypeSortingProperty", TransientStoreContainer) {
        val NAME by enumField { }

        val NAME_IGNORE_CASE by enumField { }

        private val NAME_COMPARATOR: Comparator<XdWorkItemType> = Comparator { o1, o2 -> o1.name.compareTo(o2.name) }

        private val NAME_IGNORE_CASE_COMPARATOR: Comparator<XdWorkItemType> = Comparator { o1, o2 ->
            o1.name.compareTo(o2.name, true)
        }
    }

    /**
     * Any enum value other than the two listed throws IllegalArgumentException.
     */
    val comparator: Comparator<XdWorkItemType>
        get() = when (this) {
            NAME -> NAME_COMPARATOR
            NAME_IGNORE_CASE -> NAME_IGNORE_CASE_COMPARATOR
            else -> throw IllegalArgumentException()
        }

    fun sort(values: XdQuery<XdWorkItemType>, asc: Boolean): Iterable<XdWorkItemType> {
        // Descending order reverses the same comparator, so names that compare equal still return
        // 0 and keep their query order under the stable sortedWith.
        return values.asIterable().sortedWith(if (asc) comparator else comparator.reversed())
    }
}
