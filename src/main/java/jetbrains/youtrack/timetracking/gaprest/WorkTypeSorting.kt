/*
 * Work type sorting settings are exposed to REST as a descending flag plus an optional link to the
 * property to sort by. updateFrom copies both fields from an incoming entity, and changing them
 * needs ADMIN_UPDATE_APP.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.boolean
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.timetracking.persistence.XdWorkTypeSorting

@RestInternal
open class WorkTypeSorting : DatabaseEntity() {
    override val xdEntity by entityDelegate<XdWorkTypeSorting>()

    var desc by boolean()
    /**
     * This directed link may be null when no sorting property is chosen.
     */
    var property: WorkTypeSortingProperty? by directed(WorkTypeSortingProperty::class.java)

    override fun updateFrom(that: Entity) {
        // The base update runs before desc and property are copied from the incoming entity.
        super.updateFrom(that)
        apply(that, WorkTypeSorting::desc)
        applyLink(that, WorkTypeSorting::property)
    }

    override fun isAccessible() = security.hasPermission(loggedInUser, Permission.READ_WORK_ITEM)

    override fun canUpdate() = security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
}
