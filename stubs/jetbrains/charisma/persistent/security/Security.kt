// Stand-in for YouTrack's REST access assertion and the older check of a user's permission in a project.
package jetbrains.charisma.persistent.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.toXd
import javax.ws.rs.ForbiddenException

fun assertAccess(allowed: Boolean) {
    if (!allowed) throw ForbiddenException()
}

/** The user holds [permission] in the project [project]. */
fun XdUser.hasPermissionInProject(permission: Permission, project: Entity): Boolean =
    security.hasPermission(this, permission, project.toXd<XdProject>())
