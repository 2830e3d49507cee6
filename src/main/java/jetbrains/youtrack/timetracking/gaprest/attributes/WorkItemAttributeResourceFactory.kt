/*
 * Exposes work item attribute prototypes as a root entity sequence under the global time tracking
 * settings. The factory is read-only, yet the resource it returns lets admins and project updaters
 * make changes. Entities are read through gapStoreProvider for the XdWorkItemAttributePrototype
 * entity type.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import jetbrains.charisma.main.gapStoreProvider
import jetbrains.charisma.persistent.security.assertAccess
import jetbrains.gap.resource.components.ReadOnlyResourceFactory
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.gaprest.db.resource.XodusRootEntitySequenceResource
import jetbrains.youtrack.timetracking.gaprest.GlobalTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import kotlin.reflect.KProperty1

object WorkItemAttributeResourceFactory
    : ReadOnlyResourceFactory<GlobalTimeTrackingSettings, List<WorkItemAttributePrototype>> {

    override fun getSubResourceForEntity(parent: GlobalTimeTrackingSettings, property: KProperty1<GlobalTimeTrackingSettings, List<WorkItemAttributePrototype>>, filter: Function2<GlobalTimeTrackingSettings, Any, Boolean>?): Any {
        // The sequence comes from the XdWorkItemAttributePrototype entity type, not from parent or
        // property.
        return object : XodusRootEntitySequenceResource<WorkItemAttributePrototype, XdWorkItemAttributePrototype>(gapStoreProvider, XdWorkItemAttributePrototype) {

            override fun assertUpdateAccess() {
                // Update access passes if the logged-in user holds either permission; otherwise
                // assertAccess rejects the request.
                assertAccess(security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP) || security.hasPermission(loggedInUser, Permission.UPDATE_PROJECT))
            }
        }
    }
}
