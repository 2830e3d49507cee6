/*
 * Serves the REST endpoints that list, read, update, create and delete the work items of one
 * issue. Every handler converts the path's issue entity to an issue and stops with a 400 error
 * when time tracking is off for its project. Reads also need project permission to read work items
 * plus read access to each item, and writes need update access to the item. An item named in the
 * path must belong to the issue in the path. Create and update share getType to resolve and
 * validate the work item type, and creation runs under a temporary principal that is unset in a
 * finally block.
 */
package jetbrains.youtrack.timetracking.oldrest

import javax.ws.rs.DELETE
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.Response

import jetbrains.charisma.main.principalManager
import jetbrains.charisma.persistent.loggedInUser
import jetbrains.charisma.persistent.xdLoggedInUser
import jetbrains.charisma.persistent.security.hasPermissionInProject
import jetbrains.charisma.rest.HasPermissionSecurityConstraint
import jetbrains.charisma.smartadmin.rest.ResponseUtil
import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import jetbrains.mps.webr.rpc.rest.provider.exception.BadRequestException
import jetbrains.mps.webr.rpc.rest.provider.exception.ForbiddenException
import jetbrains.mps.webr.rpc.rest.runtime.Resource
import jetbrains.mps.webr.rpc.rest.runtime.Transformer
import jetbrains.mps.webr.userManagement.runtime.PrincipalManager
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.persistent.XdProject
import jetbrains.youtrack.persistent.XdUser
import jetbrains.youtrack.timetracking.oldrest.pojo.WorkItem
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.workItems
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

import kotlinx.dnq.toXd
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

import org.springframework.stereotype.Component

@Path("/issue/{issue}/timetracking/workitem")
@Produces(JSON, XML)
@Transactional
@Component("old.timetracking.rest.IssueWorkItemResource")
class IssueWorkItemResource: Resource {

    @GET
    fun get(@Transformer("issueById") @PathParam("issue") issueEntity: Entity): List<WorkItem> {
        val issue = issueEntity.toXd<XdIssue>()
        issue.project.assertTimeTrackingEnabled()
        HasPermissionSecurityConstraint.check(Permission.READ_WORK_ITEM, issue.project.entity)
        // Items the caller may not read are skipped without an error, so the list can be shorter
        // than the issue's item count, and an issue with no readable items yields an empty list.
        return issue.workItems.asSequence()
                .filter { it.isAccessible(Operation.READ) }
                .map { WorkItem(it) }
                .toList()
    }

    @GET
    @Path("/{workItem}")
    fun getWorkItem(@Transformer("issueById") @PathParam("issue") issueEntity: Entity,
                    @Transformer("workItemById") @PathParam("workItem") workItem: XdIssueWorkItem): WorkItem {
        val issue = issueEntity.toXd<XdIssue>()
        issue.project.assertTimeTrackingEnabled()
        HasPermissionSecurityConstraint.check(Permission.READ_WORK_ITEM, issue.project.entity)
        // The issue membership check runs before the access check, so an item from another issue
        // gets a 400 rather than a 403.
        workItem.assertBelongsTo(issueEntity)
        if (!workItem.isAccessible(Operation.READ)) {
            throw ForbiddenException("You do not have permission to read work item.")
        }
        return WorkItem(workItem)
    }

    @PUT
    @Path("/{workItem}")
    fun updateWorkItem(@Transformer("issueById") @PathParam("issue") issueEntity: Entity,
                       @Transformer("workItemById")  @PathParam("workItem") workItem: XdIssueWorkItem,
                       newWorkItem: WorkItem): Response {
        val issue = issueEntity.toXd<XdIssue>()
        issue.project.assertTimeTrackingEnabled()
        workItem.assertBelongsTo(issueEntity)
        workItem.assertUpdatable()
        // This is a partial update: a null field in the body leaves the stored value unchanged. A
        // worktype with neither id nor name makes getType return null, which clears the item's
        // type.
        newWorkItem.let {
            it.date?.let { workItem.date = it }
            it.duration?.let { workItem.duration = it }
            it.description?.let { workItem.description = it }
            it.worktype?.let { workItem.type = getType(newWorkItem, issue.project) }
        }
        return Response.ok().build()
    }

    @POST
    fun newWorkItem(@Transformer("issueById") @PathParam("issue") issueEntity: Entity,
                    workItem: WorkItem): Response {
        val issue = issueEntity.toXd<XdIssue>()
        issue.project.assertTimeTrackingEnabled()
        // The author defaults to the logged-in user. Naming another author needs UPDATE_PROJECT or
        // CREATE_NOT_OWN_WORK_ITEM in the project, and the login must match an existing user,
        // otherwise the request fails with 403 or 400.
        var author: XdUser = xdLoggedInUser
        workItem.author?.let {
            if (!loggedInUser.hasPermissionInProject(Permission.UPDATE_PROJECT, issue.project.entity) &&
                    !loggedInUser.hasPermissionInProject(Permission.CREATE_NOT_OWN_WORK_ITEM, issue.project.entity)) {
                throw ForbiddenException("You can't set work item author as you are not project admin.")
            }
            val authorLogin = it.login
            author = XdUser.findUser(authorLogin)
                    ?: throw BadRequestException("There is no user with login $authorLogin")
        }
        // The date is checked before the principal is switched, so a missing date never touches
        // the principal.
        if (workItem.date == null) {
            throw BadRequestException("Work item date is required")
        }
        workItem.date!!.let { date ->
            // the work item is created on behalf of its author
            val manager: PrincipalManager = principalManager
            // A missing duration throws inside the initializer after the switch, and the finally
            // block still unsets the principal in that case.
            try {
                manager.setTemporaryServerPrincipal(author.entity)
                return XdIssueWorkItem.new(issue, author, date) {
                    duration = if (workItem.duration != null) {
                        workItem.duration!!
                    } else {
                        throw BadRequestException("Work item duration is required")
                    }
                    description = workItem.description
                    type = getType(workItem, issue.project)
                }.let{
                    // The changes are flushed before the Location URI is built from the new item's
                    // id.
                    flush()
                    Response.created(it.oldRestURL).build()}
            } finally {
                manager.unsetTemporaryServerPrincipal()
            }
        }
    }

    @DELETE
    @Path("/{workItem}")
    fun deleteWorkItem(@Transformer("issueById") @PathParam("issue") issueEntity: Entity,
                       @Transformer("workItemById") @PathParam("workItem") workItem: XdIssueWorkItem): Response
            = issueEntity.toXd<XdIssue>().let {
        it.project.assertTimeTrackingEnabled()
        // Membership is checked first and update access second, in the same order as in
        // updateWorkItem.
        workItem.assertBelongsTo(issueEntity)
        workItem.assertUpdatable()
        ResponseUtil.deleted(workItem.entity)
    }

    /**
     * The underlying entities are compared, so the item's issue must be the same entity the
     * issueById transformer produced for the path.
     */
    private fun XdIssueWorkItem.assertBelongsTo(issueEntity: Entity) {
        if (issue.entity != issueEntity) {
            throw BadRequestException("Work item does not belong to the issue.")
        }
    }

    /**
     * An id takes precedence over a name, so an unknown id fails even when the name would match. A
     * name picks the first type with that exact name. Any type found must be among the project's
     * time tracking work item types, so a type that exists but is not attached still gives a 400.
     * A null worktype, or one with no id or name, yields null.
     */
    private fun getType(newWorkItem: WorkItem, project: XdProject): XdWorkItemType? = newWorkItem.worktype?.let { worktype ->
        when {
            worktype.id != null -> XdWorkItemType.tryFindById(worktype.id!!)
                    ?: throw BadRequestException("Unknown worktype id")
            worktype.name != null -> XdWorkItemType.filter { it.name eq worktype.name }.firstOrNull()
                    ?: throw BadRequestException("Unknown worktype name")
            else -> null
        }
    }?.apply {
        if (!project.timeTrackingSettings.workItemTypes.contains(this)) {
            throw BadRequestException("Worktype [$name] is not attached to project.")
        }
    }
}
