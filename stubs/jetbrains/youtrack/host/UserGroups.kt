// Stand-in for YouTrack's group delete with a successor: DELETE /api/admin/groups/{name}?successor={name}. The
// UserGroupMergeHandler beans first move what refers to the deleted group to the successor; a group something refers
// to is not deleted without one.
package jetbrains.youtrack.host

import jetbrains.youtrack.api.user.UserGroupMergeHandler
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import org.springframework.context.ApplicationContext
import javax.ws.rs.BadRequestException
import javax.ws.rs.DELETE
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.QueryParam
import javax.ws.rs.core.Response

@Path("admin/groups/{group}")
class UserGroupResource(private val context: ApplicationContext) {
    @DELETE
    fun delete(@PathParam("group") name: String, @QueryParam("successor") successorName: String?): Response = transactional {
        if (!security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)) throw ForbiddenException("You have no permission to update groups")
        val group = group(name) ?: throw NotFoundException("No group $name")
        val handlers = beansOf<UserGroupMergeHandler>(context)
        if (successorName == null) {
            if (handlers.any { it.hasUsages(group) }) throw BadRequestException("Group $name is in use: name its successor")
        } else {
            val successor = group(successorName)?.takeIf { it != group } ?: throw BadRequestException("No other group $successorName")
            handlers.forEach { it.groupDeleted(group, successor) }
        }
        group.delete()
        Response.noContent().build()
    }

    private fun group(name: String) = XdUserGroup.filter { it.name eq name }.firstOrNull()
}
