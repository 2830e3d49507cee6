/*
 * Work item types are ordered here by their stored ordinal over the whole set of types. Incoming
 * REST entities for the leading and moved items are looked up with find, then unwrapped to their
 * persistent XdWorkItemType for the ordinal-based base class. Reading the order needs
 * READ_WORK_ITEM, and changing it needs UPDATE_PROJECT.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.persistent.sortOrder.OrdinalBasedEntityInDatabaseOrder
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.size
import kotlinx.dnq.query.sortedBy

@RestInternal
open class WorkTypeSortOrder : OrdinalBasedEntityInDatabaseOrder<WorkItemType, XdWorkItemType>() {

    override fun unwrapLeading(): XdWorkItemType? = leading?.xdEntity

    /**
     * Requires moved to be set before this call, since a null value throws a NullPointerException
     * here.
     */
    override fun unwrapMoved(): XdWorkItemType = moved!!.xdEntity

    /**
     * A null leading entity means nothing precedes the moved item, so it stays null instead of
     * being looked up.
     */
    override fun findLeading(entity: WorkItemType?): WorkItemType? = if (entity != null) find(entity) else null

    override fun findMoved(entity: WorkItemType): WorkItemType = find(entity)

    override val sortedElementsCount: Int get() = XdWorkItemType.all().size()

    override fun resetOrder() {}

    // Work item types share one global ordering, so there is no scoping key
    override val key: XdEntity? get() = null

    /**
     * This sorts ascending by ordinal over the same XdWorkItemType.all() set that
     * sortedElementsCount counts, so the count matches the sorted list.
     */
    override fun getSortedElements(): XdQuery<XdWorkItemType> = XdWorkItemType.all().sortedBy(XdWorkItemType::ordinal)

    override fun isAccessible() = security.hasPermission(loggedInUser, Permission.READ_WORK_ITEM)

    override fun canUpdate() = security.hasPermission(loggedInUser, Permission.UPDATE_PROJECT)

}
