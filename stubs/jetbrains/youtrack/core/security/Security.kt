// Stand-in for YouTrack's security: the logged-in user of a request and permissions from roles in the stand-in's data.
package jetbrains.youtrack.core.security

import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.userManagement.runtime.PrincipalManager
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd

enum class Permission {
    READ_ISSUE, UPDATE_ISSUE, CREATE_ISSUE,
    READ_WORK_ITEM, CREATE_WORK_ITEM, CREATE_NOT_OWN_WORK_ITEM, UPDATE_WORK_ITEM, UPDATE_NOT_OWN_WORK_ITEM,
    READ_PROJECT, UPDATE_PROJECT, ADMIN_READ_APP, ADMIN_UPDATE_APP
}

enum class Operation {
    READ, UPDATE, DELETE
}

val Operation.isRead: Boolean get() = this == Operation.READ

/** The access rule of one entity type; the host asks the Spring beans that implement it. */
interface PerTypeEntitySecurity<T : XdEntity> {
    fun isAccessible(xdEntity: T, operation: Operation = Operation.READ, user: XdUser = loggedInUser): Boolean
    fun getXdEntityType(): XdEntityType<T>
}

/** Roles and their permissions, from the stand-in's data; a user holds roles globally ("ROLE") or in a project ("ROLE@SHORTNAME"); asked with no project, a role held in any project counts. */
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
    fun hasPermission(user: XdUser?, permission: Permission, at: XdProject? = null): Boolean {
        val roles = user?.roles?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() } ?: return false
        return roles.any { role ->
            val name = role.substringBefore('@')
            val where = role.substringAfter('@', "")
            (where.isEmpty() || at == null || where == at.shortName) && permission in (Roles.permissions[name] ?: emptySet())
        }
    }

    fun isAccessible(entity: XdEntity, operation: Operation, user: XdUser? = loggedInUserOrNull) =
        jetbrains.youtrack.core.security.isAccessible(entity, operation, user)

    /** The projects in which [user] holds [permission], in no particular order; archived ones only if asked. */
    fun getProjectsUnordered(user: XdUser?, permission: Permission, includeArchived: Boolean): List<XdProject> =
        XdProject.all().asSequence().filter { (includeArchived || !it.archived) && hasPermission(user, permission, it) }.toList()
}

/** Runs the current thread as another user for a while; unsetting gives it back the login it had before. */
object principalManager : PrincipalManager {
    private val previous = ThreadLocal.withInitial { ArrayDeque<String?>() }

    fun setTemporaryServerPrincipal(user: XdUser) {
        previous.get().addLast(RequestUser.login)
        RequestUser.login = user.login
    }

    override fun setTemporaryServerPrincipal(user: Entity) = setTemporaryServerPrincipal(user.toXd<XdUser>())

    override fun unsetTemporaryServerPrincipal() {
        RequestUser.login = previous.get().removeLastOrNull()
    }
}

/** Whether [user] may do [operation] on [entity]: by the entity type's security bean, an issue by its project's issue permissions (a draft: its owner only), else by project permissions. */
@JvmName("isAccessibleTo")
fun XdEntity.isAccessible(operation: Operation, user: XdUser? = loggedInUserOrNull): Boolean = isAccessible(this, operation, user)

fun isAccessible(entity: XdEntity, operation: Operation, user: XdUser? = loggedInUserOrNull): Boolean {
    user ?: return false
    @Suppress("UNCHECKED_CAST")
    val rule = ServiceLocator.context?.getBeansOfType(PerTypeEntitySecurity::class.java)?.values
        ?.firstOrNull { it.getXdEntityType().isInstance(entity) } as PerTypeEntitySecurity<XdEntity>?
    if (rule != null) return rule.isAccessible(entity, operation, user)
    if (entity is XdIssue && entity.isDraft && entity.draftOwner != user) return false
    if (entity is XdIssue) return security.hasPermission(user, if (operation.isRead) Permission.READ_ISSUE else Permission.UPDATE_ISSUE, entity.project)
    val permission = if (operation.isRead) Permission.READ_PROJECT else Permission.UPDATE_PROJECT
    return security.hasPermission(user, permission, entity as? XdProject) || security.hasPermission(user, Permission.ADMIN_UPDATE_APP)
}
