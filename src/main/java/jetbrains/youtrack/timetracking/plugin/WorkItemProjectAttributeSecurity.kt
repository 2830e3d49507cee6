/*
 * Decides who may work with project-level work item attributes. Reads need the work item read
 * permission, and every other operation needs the project update permission. Both are checked in
 * the project reached through the attribute's time tracking settings, so rights held only in other
 * projects do not count.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.PerTypeEntitySecurity
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isRead
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemProjectAttribute
import kotlinx.dnq.XdEntityType
import org.springframework.stereotype.Component

/**
 * Workitem attributes can be read/updated by every YouTrack who has qualified permission on project.
 */
@Component
open class WorkItemProjectAttributeSecurity : PerTypeEntitySecurity<XdWorkItemProjectAttribute> {

    override fun isAccessible(xdEntity: XdWorkItemProjectAttribute, operation: Operation, user: XdUser): Boolean {
        return if (operation.isRead) {
            security.hasPermission(user, Permission.READ_WORK_ITEM, at = xdEntity.timeTrackingSettings.project)

        } else {
            // Every operation for which isRead is false is held to the stricter project update
            // permission in that same project.
            security.hasPermission(user, Permission.UPDATE_PROJECT, at = xdEntity.timeTrackingSettings.project)
        }
    }

    override fun getXdEntityType(): XdEntityType<XdWorkItemProjectAttribute> {
        return XdWorkItemProjectAttribute
    }
}
