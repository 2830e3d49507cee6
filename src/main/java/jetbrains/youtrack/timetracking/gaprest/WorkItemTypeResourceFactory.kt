/*
 * Serves the list of work item types under the global time tracking settings. Every call returns a
 * root sequence resource over all XdWorkItemType entities in the store. Which entities are read
 * does not depend on the parent settings, property or filter passed in. Only the update-access
 * check is overridden.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

import kotlin.reflect.KProperty1

object WorkItemTypeResourceFactory : ReadOnlyResourceFactory<GlobalTimeTrackingSettings, List<WorkItemType>> {
    override fun getSubResourceForEntity(parent: GlobalTimeTrackingSettings,
                                     property: KProperty1<GlobalTimeTrackingSettings, out List<WorkItemType>>,
                                     filter: ((GlobalTimeTrackingSettings, Any) -> Boolean)?): Any =
            object : XodusRootEntitySequenceResource<WorkItemType, XdWorkItemType>(gapStoreProvider, XdWorkItemType) {
                // Updating the collection is allowed with either ADMIN_UPDATE_APP or
                // UPDATE_PROJECT. This is wider than WorkItemType.canUpdate, which accepts only
                // ADMIN_UPDATE_APP.
                override fun assertUpdateAccess() {
                    assertAccess(security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP) || security.hasPermission(loggedInUser, Permission.UPDATE_PROJECT))
                }
            }
}
