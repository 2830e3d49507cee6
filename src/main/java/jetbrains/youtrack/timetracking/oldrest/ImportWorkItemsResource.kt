/*
 * Imports a list of work items into one issue through a PUT endpoint and answers with an import
 * report. put checks the project update permission and whether time tracking is enabled for the
 * project. It then tells the issue listener to ignore the current thread and runs every item
 * through processItem inside ImportUtil.doImport. processItem checks the required fields, resolves
 * an optional work type, creates the work item, records an add event and flushes. The response
 * carries the report with status 400 when the report counts as failed, and 200 otherwise.
 */
package jetbrains.youtrack.timetracking.oldrest

import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

import jetbrains.charisma.event.EventImporter
import jetbrains.charisma.event.IEventIssueListener
import jetbrains.charisma.rest.HasPermissionSecurityConstraint
import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.baseLanguage.closures.runtime._FunctionTypes
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import jetbrains.mps.webr.rpc.rest.runtime.Resource
import jetbrains.mps.webr.rpc.rest.runtime.Transformer
import jetbrains.springframework.configuration.runtime.ServiceLocator
import jetbrains.youtrack.admin.ImportUtil
import jetbrains.youtrack.core.legacy.flush
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.persistent.XdUser
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.restImport.ImportReport
import jetbrains.youtrack.restImport.ItemReport
import jetbrains.youtrack.timetracking.oldrest.pojo.WorkItem
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings

import kotlinx.dnq.toXd
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

import org.springframework.stereotype.Component

@Component("old.timetracking.rest.ImportWorkItemsResource")
@Path("/import/issue/{issue}/workitems")
@Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8", MediaType.APPLICATION_XML + ";charset=UTF-8")
@Transactional
class ImportWorkItemsResource : Resource {

    @PUT
    fun put(@PathParam("issue")
            @Transformer("issueById")
            issueEntity: Entity,
            items: List<WorkItem>): Response {
        val issue = issueEntity.toXd<XdIssue>()
        // The permission check runs first, so it applies even when time tracking turns out to be
        // disabled.
        HasPermissionSecurityConstraint.check(Permission.UPDATE_PROJECT, issue.project.entity)
        val report = ImportReport()
        // When time tracking is disabled, no item is processed and only generalError is set on the
        // report.
        if (!issue.project.getTimeTrackingSettings().enabled) {
            report.generalError = "Time tracking is disabled for this project."
        } else {
            // issue listener ignores events raised by this thread while importing
            eventIssueListener.addIgnoreThread()
            // The try/finally makes removeIgnoreThread run even if an item throws, so the thread
            // is not left ignored by the listener.
            try {
                ImportUtil.doImport(_FunctionTypes._void_P0_E0 {
                    for (item in items) {
                        // Each item is judged on its own: a rejected item adds only its report,
                        // creates nothing, and the loop goes on to the next item.
                        val itemReport = processItem(issue, item)
                        report.add(itemReport)
                    }
                })
                flush()
            } finally {
                eventIssueListener.removeIgnoreThread()
            }
        }
        // The status comes from report.isFailed alone, so per-item results reach the client only
        // through the report body.
        val builder = if (report.isFailed) {
            Response.status(Response.Status.BAD_REQUEST)
        } else {
            Response.ok()
        }
        return builder.entity(report).build()
    }

    /**
     * The checks run in a fixed order and stop at the first failure; for example, an item with an
     * author but a null login is reported only for "author.login", and its date is never checked.
     */
    private fun processItem(issue: XdIssue, item: WorkItem): ItemReport {
        val itemReport = ItemReport()
        val author = item.author
        if (author == null) {
            itemReport.requireField("author")
            return itemReport
        }
        val login = author.login
        if (login == null) {
            itemReport.requireField("author.login")
            return itemReport
        }
        val user = XdUser.findUser(login)
        if (user == null) {
            itemReport.unknownValue("author.login", login)
            return itemReport
        }
        if (item.date == null) {
            itemReport.requireField("date")
            return itemReport
        }
        if (item.duration == null) {
            itemReport.requireField("duration")
            return itemReport
        }
        // type stays null when worktype is absent or has neither id nor name, and the item is then
        // imported without a type.
        var type : XdWorkItemType? = null
        val worktype = item.worktype
        if (worktype != null) {
            // An id takes precedence over a name; when both are given, the name is ignored.
            if (worktype.id != null) {
                type = XdWorkItemType.tryFindById(worktype.id!!)
                if (type == null) {
                    itemReport.unknownValue("worktype.id", worktype.id)
                    return itemReport
                }
            } else if (worktype.name != null) {
                type = XdWorkItemType.filter { it.name eq worktype.name }.firstOrNull()
                if (type == null) {
                    itemReport.unknownValue("worktype.name", worktype.name)
                    return itemReport
                }
            }
            // a type not enabled for the project is reported, but the item is still imported
            if (type != null && type !in issue.project.getTimeTrackingSettings().workItemTypes) {
                itemReport.unknownValue("worktype", type.name)
            }
        }
        // created falls back to the item's date when the input gives no creation time.
        val workItem = XdIssueWorkItem.new(issue, user, item.date!!) {
            duration = item.duration!!
            created = item.created ?: item.date!!
            description = item.description
            this.type = type
        }
        // The event uses the stored work item's author and created values, and the flush after it
        // persists each item as soon as it is made.
        eventImporter.importAddEvent(issue.entity, workItem.entity, workItem.author.entity, workItem.created)
        flush()
        return itemReport
    }

    /**
     * The bean is looked up through ServiceLocator on every access rather than kept in a field.
     */
    private val eventImporter: EventImporter
        get() {
            return ServiceLocator.getBean("eventImporter") as EventImporter
        }

    /**
     * Both addIgnoreThread and removeIgnoreThread in put reach the listener through this getter,
     * which does a fresh lookup each time.
     */
    private val eventIssueListener: IEventIssueListener
        get() = ServiceLocator.getBean("eventIssueListener") as IEventIssueListener
}
