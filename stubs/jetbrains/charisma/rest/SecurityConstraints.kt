// Stand-in for the old REST API's security constraints: checks of the logged-in user's permissions, failing with 403.
package jetbrains.charisma.rest

import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.rpc.rest.provider.exception.ForbiddenException
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.toXd

/** The logged-in user may read the application's settings. */
object HasAdminReadSecurityConstraint {
    fun check() {
        if (!security.hasPermission(loggedInUser, Permission.ADMIN_READ_APP)) {
            throw ForbiddenException("You have no permission to read application settings.")
        }
    }
}

/** The logged-in user may change the application's settings. */
object HasAdminWriteSecurityConstraint {
    fun check() {
        if (!security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)) {
            throw ForbiddenException("You have no permission to update application settings.")
        }
    }
}

/** The logged-in user holds [permission] in the project [project]. */
object HasPermissionSecurityConstraint {
    fun check(permission: Permission, project: Entity) {
        if (!security.hasPermission(loggedInUser, permission, project.toXd<XdProject>())) {
            throw ForbiddenException("You have no permission ${permission.name} in this project.")
        }
    }
}
