/*
 * The persistent XdWorkTypeSortingProperty enumeration is exposed to REST as an enum-backed
 * entity, the target of WorkTypeSorting.property.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.util.EnumXdEntity
import jetbrains.youtrack.timetracking.persistence.XdWorkTypeSortingProperty

@RestInternal
open class WorkTypeSortingProperty : EnumXdEntity<XdWorkTypeSortingProperty>() {
    override val xdEntity by entityDelegate<XdWorkTypeSortingProperty>()
}
