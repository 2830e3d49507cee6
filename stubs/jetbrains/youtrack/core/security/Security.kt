// Stand-in for YouTrack's security: the logged-in user of a request and permissions from roles in the stand-in's data.
package jetbrains.youtrack.core.security

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser

enum class Permission {
    READ_ISSUE, UPDATE_ISSUE, CREATE_ISSUE,
    READ_WORK_ITEM, CREATE_WORK_ITEM, UPDATE_WORK_ITEM, UPDATE_NOT_OWN_WORK_ITEM,
    READ_PROJECT, UPDATE_PROJECT, ADMIN_READ_APP, ADMIN_UPDATE_APP
}

enum class Operation { READ, UPDATE, DELETE }

/** Roles and their permissions, from the stand-in's data; a user holds roles globally ("ROLE") or in a project ("ROLE@SHORTNAME"). */
object Roles {
    val permissions: MutableMap<String, Set<Permission>> = java.util.concurrent.ConcurrentHashMap()
}

/** The login that the current request or job runs as; null is the guest. */
object RequestUser {
    private val current = ThreadLocal<String?>()
    var login: String?
        get() = current.get()
        set(value) = current.set(value)
}

val loggedInUserOrNull: XdUser? get() = XdUser.findUser(RequestUser.login ?: "guest")

val loggedInUser: XdUser get() = loggedInUserOrNull ?: throw IllegalStateException("No user is logged in")

object security {
    fun hasPermission(user: XdUser?, permission: Permission, project: XdProject? = null): Boolean {
        val roles = user?.roles?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: return false
        return roles.any { role ->
            val name = role.substringBefore('@')
            val where = role.substringAfter('@', "")
            (where.isEmpty() || where == project?.shortName) && permission in (Roles.permissions[name] ?: emptySet())
        }
    }
}

object principalManager {
    fun setTemporaryServerPrincipal(user: XdUser) {
        RequestUser.login = user.login
    }

    fun unsetTemporaryServerPrincipal() {
        RequestUser.login = null
    }
}
