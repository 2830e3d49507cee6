/*
 * Serves the old REST endpoints for one project's time tracking setup: reading and partly updating
 * whether it is enabled and which period fields hold the estimate and the spent time, and adding,
 * removing and listing the project's work item types. Each handler turns the path's project entity
 * into an XdProject and checks a permission on it. It then reads or changes that project's
 * timeTrackingSettings object. put resolves field names through findPeriodField, which rejects any
 * field whose prototype is not of period type.
 */
package jetbrains.youtrack.timetracking.oldrest

import javax.ws.rs.BadRequestException
import javax.ws.rs.DELETE
import javax.ws.rs.GET
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.Response

import jetbrains.charisma.customfields.persistence.getProjectCustomField
import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.charisma.rest.HasPermissionSecurityConstraint
import jetbrains.charisma.smartadmin.rest.ResponseUtil
import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import jetbrains.mps.webr.rpc.rest.runtime.Resource
import jetbrains.mps.webr.rpc.rest.runtime.Transformer
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.XdProject
import jetbrains.youtrack.timetracking.oldrest.pojo.TimeTrackingSettings
import jetbrains.youtrack.timetracking.oldrest.pojo.WorkItemType
import jetbrains.youtrack.timetracking.persistence.XdPeriodProjectCustomField
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.contains
import kotlinx.dnq.toXd

import org.jetbrains.annotations.NotNull
import org.springframework.stereotype.Component

@Path("/admin/project/{project}/timetracking")
@Produces("application/json;charset=UTF-8", "application/xml;charset=UTF-8")
@Transactional
@Component("old.timetracking.rest.AdminTimeTrackingResource")
class AdminTimeTrackingResource : Resource {

    @GET
    @NotNull
    fun get(@PathParam(value = "project") @Transformer(value = "projectById") @NotNull projectEntity: Entity): TimeTrackingSettings {
        // Reading needs only READ_WORK_ITEM, while put, addWorkType and deleteWorkType all check
        // UPDATE_PROJECT.
        HasPermissionSecurityConstraint.check(Permission.READ_WORK_ITEM, projectEntity)
        val project = projectEntity.toXd<XdProject>()
        return TimeTrackingSettings(project.timeTrackingSettings)
    }

    @PUT
    @NotNull
    fun put(@PathParam(value = "project") @Transformer(value = "projectById") @NotNull projectEntity: Entity, @NotNull settings: TimeTrackingSettings): Response {
        HasPermissionSecurityConstraint.check(Permission.UPDATE_PROJECT, projectEntity)
        val project = projectEntity.toXd<XdProject>()
        val tts = project.timeTrackingSettings
        // This is a partial update: each of the three settings is applied only when it is present
        // in the body, so a body that carries just enabled leaves both fields as they were.
        settings.enabled?.let {
            tts.enabled = it
        }
        // An estimation object without a name is rejected with a 400 instead of clearing the
        // field. enabled may already have been assigned by that point.
        settings.estimation?.let {
            val name = it.name
            if (name != null) {
                tts.estimate = findPeriodField(project, name)
            } else {
                throw BadRequestException()
            }
        }
        settings.spentTime?.let {
            val name = it.name
            if (name != null) {
                tts.spentTime = findPeriodField(project, name)
            } else {
                throw BadRequestException()
            }
        }
        // flush writes the changed settings to the store before the 200 response is built.
        flush()
        return Response.ok().build()
    }

    @PUT
    @Path("/worktype/{type}")
    @NotNull
    fun addWorkType(@PathParam(value = "project") @Transformer(value = "projectById") @NotNull projectEntity: Entity, @PathParam(value = "type") @Transformer(value = "workTypeById") @NotNull type: XdWorkItemType): Response {
        HasPermissionSecurityConstraint.check(Permission.UPDATE_PROJECT, projectEntity)
        val project = projectEntity.toXd<XdProject>()
        // Changing or listing work types goes ahead only once assertTimeTrackingEnabled has passed
        // for this project.
        project.assertTimeTrackingEnabled()
        val settings = project.timeTrackingSettings
        // The membership test turns a repeated PUT of the same type into a no-op instead of adding
        // the type twice.
        if (type !in settings.workItemTypes) settings.workItemTypes.add(type)
        return Response.ok().build()
    }

    @DELETE
    @Path("/worktype/{type}")
    @NotNull
    fun deleteWorkType(@PathParam(value = "project") @Transformer(value = "projectById") @NotNull projectEntity: Entity, @PathParam(value = "type") @Transformer(value = "workTypeById") @NotNull type: XdWorkItemType): Response {
        HasPermissionSecurityConstraint.check(Permission.UPDATE_PROJECT, projectEntity)
        val project = projectEntity.toXd<XdProject>()
        project.assertTimeTrackingEnabled()
        val settings = project.timeTrackingSettings
        // Removing a type that is not in the project's list does nothing and still returns 200.
        if (type in settings.workItemTypes) settings.workItemTypes.remove(type)
        return Response.ok().build()
    }

    @GET
    @Path("/worktype")
    @NotNull
    fun getWorkType(@PathParam(value = "project") @Transformer(value = "projectById") @NotNull projectEntity: Entity): List<WorkItemType> {
        HasPermissionSecurityConstraint.check(Permission.READ_WORK_ITEM, projectEntity)
        val project = projectEntity.toXd<XdProject>()
        project.assertTimeTrackingEnabled()
        val settings = project.timeTrackingSettings
        // Each stored type is wrapped in a WorkItemType, so the list can be written as JSON or
        // XML.
        return settings.workItemTypes.asSequence().map { WorkItemType(it) }.toList()
    }

    /**
     * Looks up a project custom field by name and returns it as a period field. The result goes to
     * ResponseUtil.assertExist, and the !! below throws if the lookup still yields null.
     */
    private fun findPeriodField(project: XdProject, name: String): XdPeriodProjectCustomField {
        val projectField = project.getProjectCustomField(name)
        ResponseUtil.assertExist("Project custom field", projectField, name, true)
        val prototype = projectField!!.prototype
        // Only the prototype's type decides whether the field is accepted. For example, a string
        // field named in the body fails here even though it exists in the project.
        if (prototype.type != periodFieldType)
            // A removed field gets a validation error with no entity attached, while a live field
            // gets its entity attached to the error.
            throw if (projectField.isRemoved) {
                ConstraintsValidationException(UserConstraintValidationException("$name field should have period type."))
            } else throw ConstraintsValidationException(UserConstraintValidationException("$name field should have period type.", projectField.entity as TransientEntity))
        // The cast rests on the period type check above.
        return projectField as XdPeriodProjectCustomField
    }
}
