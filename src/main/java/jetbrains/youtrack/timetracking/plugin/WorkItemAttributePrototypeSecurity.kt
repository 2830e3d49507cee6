package jetbrains.youtrack.timetracking.plugin

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isRead
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import kotlinx.dnq.XdEntityType
import org.springframework.stereotype.Component

/**
 * Workitem attributes can be read/updated by every YouTrack who has qualified permission on any project and can be
 * updated only by YouTrack user who has 'update project' permission for some project.
 */
@Component
open class WorkItemAttributePrototypeSecurity : PerTypeEntitySecurity<XdWorkItemAttributePrototype> {

    /**
     * The prototype itself is not consulted. No project is passed to hasPermission, unlike the
     * per-project attribute check, so access does not depend on which prototype is asked for.
     */
    override fun isAccessible(xdEntity: XdWorkItemAttributePrototype, operation: Operation, user: XdUser): Boolean {
        return if (operation.isRead) {
            security.hasPermission(user, Permission.READ_WORK_ITEM)

        } else {
            // Any operation that is not a read requires UPDATE_PROJECT.
            security.hasPermission(user, Permission.UPDATE_PROJECT)
        }
    }

    override fun getXdEntityType(): XdEntityType<XdWorkItemAttributePrototype> {
        return XdWorkItemAttributePrototype
    }
}
