// Stand-in for YouTrack's REST access assertion, the older check of a user's permission in a project, and the REST user group.
package jetbrains.charisma.persistent.security

import jetbrains.charisma.main.entityDelegate
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.util.findSecured
import kotlinx.dnq.toXd
import javax.ws.rs.ForbiddenException

fun assertAccess(allowed: Boolean) {
    if (!allowed) throw ForbiddenException()
}

/** The user holds [permission] in the project [project]. */
fun XdUser.hasPermissionInProject(permission: Permission, project: Entity): Boolean =
    security.hasPermission(this, permission, project.toXd<XdProject>())

open class UserGroup : DatabaseEntity() {
    override val xdEntity: XdUserGroup by entityDelegate()
    var name by string()

    companion object {
        fun findSecured(group: UserGroup): UserGroup? = group.findSecured()
    }
}
