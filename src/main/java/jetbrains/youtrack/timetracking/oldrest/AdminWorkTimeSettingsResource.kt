/*
 * Serves global time tracking administration over the old REST API. It reads and partly updates
 * the shared workTimeSettings (day length, week length, working days), and it creates, renames,
 * deletes and lists work item types for the whole instance. Read handlers check admin read rights
 * and write handlers check admin write rights, and every write calls flush before answering.
 * Single work item types are addressed by id through the workTypeById transformer.
 */
package jetbrains.youtrack.timetracking.oldrest

import java.util.ArrayList

import javax.ws.rs.DELETE
import javax.ws.rs.GET
import javax.ws.rs.POST
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.Response

import jetbrains.charisma.rest.HasAdminReadSecurityConstraint
import jetbrains.charisma.rest.HasAdminWriteSecurityConstraint
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import jetbrains.mps.webr.rpc.rest.runtime.Resource
import jetbrains.mps.webr.rpc.rest.runtime.Transformer
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.timetracking.workTimeSettings
import jetbrains.youtrack.timetracking.oldrest.pojo.WorkItemType
import jetbrains.youtrack.timetracking.oldrest.pojo.WorkTimeSettings
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings
import jetbrains.youtrack.timetracking.plugin.WeekDays

import kotlinx.dnq.query.asSequence

import org.jetbrains.annotations.NotNull
import org.springframework.stereotype.Component

import webr.framework.url.UrlUtil

@Produces("application/json;charset=UTF-8", "application/xml;charset=UTF-8")
@Transactional
@Path("/admin/timetracking")
@Component("old.timetracking.rest.AdminWorkTimeSettingsResource")
class AdminWorkTimeSettingsResource : Resource {

    @GET
    @NotNull
    fun get(): WorkTimeSettings {
        HasAdminReadSecurityConstraint.check()
        return WorkTimeSettings(workTimeSettings)
    }

    @PUT
    @NotNull
    fun update(@NotNull settings: WorkTimeSettings): Response {
        HasAdminWriteSecurityConstraint.check()
        // Hours are stored as minutes: hoursADay 8 becomes minutesADay = 8 × MINUTES_IN_HOUR.
        settings.hoursADay?.let {
            workTimeSettings.minutesADay = XdWorkTimeSettings.MINUTES_IN_HOUR * it.toInt()
        }
        settings.daysAWeek?.let {
            workTimeSettings.daysAWeek = it.toInt()
        }
        // workDay holds indexes into WeekDays.values(), so they follow the enum's declaration
        // order, and an index outside that range throws. Repeats are dropped and first-seen order
        // is kept: [1, 3, 1] gives values()[1], values()[3]. An empty list replaces the working
        // days with none.
        settings.workDay?.let {
            val workWeekDays = ArrayList<WeekDays>();
            it.forEach {
                val wd = WeekDays.values()[it.toInt()]
                if (workWeekDays.indexOf(wd) == -1) {
                    workWeekDays.add(wd)
                }
            }
            workTimeSettings.worksDaysOfWeek = workWeekDays
        }
        flush()
        return Response.ok().build()
    }


    @GET
    @Path("/worktype/{type}")
    @NotNull
    fun getWorkType(@PathParam(value = "type") @Transformer(value = "workTypeById") @NotNull type: XdWorkItemType): WorkItemType {
        HasAdminReadSecurityConstraint.check()
        return WorkItemType(type)
    }

    @PUT
    @Path("/worktype/{type}")
    @NotNull
    fun updateWorkType(@PathParam(value = "type") @Transformer(value = "workTypeById") @NotNull type: XdWorkItemType, @NotNull newType: WorkItemType): Response {
        HasAdminWriteSecurityConstraint.check()
        // Only the fields present in the body change, so an omitted name or autoAttached keeps its
        // current value.
        newType.name?.let {
            type.name = it
        }
        newType.autoAttached?.let {
            type.autoAttached = it
        }
        flush()
        return Response.ok().build()
    }

    @POST
    @Path("/worktype")
    @NotNull
    fun newWorkType(@NotNull type: WorkItemType): Response {
        HasAdminWriteSecurityConstraint.check()
        // Only the name is read from the body, and it must be present because !! throws otherwise.
        // autoAttached is not copied here.
        val result = XdWorkItemType.new { name = type.name!! }
        flush()
        // The 201 response carries the new type's URI, admin/timetracking/worktype/<entity id>,
        // which is the same path that getWorkType, updateWorkType and deleteWorkType take.
        return Response.created(UrlUtil.getRestPathUri("admin", "timetracking").addPathElements("worktype", result.entity.toIdString()).addQueryParameters().toURI()).build()
    }

    @DELETE
    @Path("/worktype/{type}")
    @NotNull
    fun deleteWorkType(@PathParam(value = "type") @Transformer(value = "workTypeById") @NotNull type: XdWorkItemType): Response {
        HasAdminWriteSecurityConstraint.check()
        // This deletes the type entity itself, unlike the project resource's deleteWorkType, which
        // only removes it from one project's list.
        type.delete()
        flush()
        return Response.ok().build()
    }

    @GET
    @Path("/worktype")
    @NotNull
    fun getWorkTypes(): List<WorkItemType> {
        HasAdminReadSecurityConstraint.check()
        // Lists every XdWorkItemType in the store, not only those attached to some project.
        return XdWorkItemType.all().asSequence().map { WorkItemType(it) }.toList()
    }
}
