// Stand-in for YouTrack's import from Jira into time tracking. Jira is not reached: PUT /rest/import/jira/issue/{id}/worklogs
// takes Jira's work logs of the issue as Jira answers them ({"worklogs":[{"id", "author":{"name"}, "started",
// "timeSpentSeconds", "comment"}]}), makes a work item of each with its Jira id, and skips the logs that the plugin's
// JiraTimetrackingProvider says were imported already. Answers the import report (400 if an item has an error).
package jetbrains.youtrack.host

import com.fasterxml.jackson.databind.JsonNode
import jetbrains.charisma.rest.HasPermissionSecurityConstraint
import jetbrains.charisma.timeTracking.JiraTimetrackingProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.mps.webr.rpc.rest.filter.runtime.Transactional
import jetbrains.mps.webr.rpc.rest.runtime.Resource
import jetbrains.mps.webr.rpc.rest.runtime.Transformer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.restImport.ImportReport
import jetbrains.youtrack.restImport.ItemReport
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlinx.dnq.toXd
import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.springframework.stereotype.Component
import javax.ws.rs.PUT
import javax.ws.rs.Path
import javax.ws.rs.PathParam
import javax.ws.rs.Produces
import javax.ws.rs.core.MediaType
import javax.ws.rs.core.Response

@Component("host.JiraWorkLogImportResource")
@Path("/import/jira/issue/{issue}/worklogs")
@Produces(MediaType.APPLICATION_JSON + ";charset=UTF-8", MediaType.APPLICATION_XML + ";charset=UTF-8")
@Transactional
class JiraWorkLogImportResource : Resource {
    private val jiraDate = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withOffsetParsed()

    @PUT
    fun put(@PathParam("issue") @Transformer("issueById") issueEntity: Entity, body: JsonNode): Response {
        val issue = issueEntity.toXd<XdIssue>()
        HasPermissionSecurityConstraint.check(Permission.UPDATE_PROJECT, issue.project.entity)
        val provider = ServiceLocator.getBean("jiraTimeTrackingProvider") as JiraTimetrackingProvider
        val imported = provider.getWorkItemsFromJira().map { it.getProperty("jiraId") as String? }.toMutableSet()
        val report = ImportReport()
        val worklogs = body["worklogs"]
        if (worklogs == null || !worklogs.isArray) report.generalError = "Jira's work logs are expected: {\"worklogs\": [...]}"
        worklogs?.forEach { log -> report.add(importLog(issue, log, imported)) }
        return (if (report.isFailed) Response.status(Response.Status.BAD_REQUEST) else Response.ok()).entity(report).build()
    }

    /** A work item of the Jira work log [log] unless its id is among [imported]. */
    private fun importLog(issue: XdIssue, log: JsonNode, imported: MutableSet<String?>): ItemReport {
        val report = ItemReport()
        val id = log["id"]?.asText() ?: return report.also { it.requireField("id") }
        val login = log["author"]?.get("name")?.asText() ?: return report.also { it.requireField("author.name") }
        val author = XdUser.findUser(login) ?: return report.also { it.unknownValue("author.name", login) }
        val started = log["started"]?.asText() ?: return report.also { it.requireField("started") }
        val seconds = log["timeSpentSeconds"]?.asInt() ?: return report.also { it.requireField("timeSpentSeconds") }
        val time = try {
            jiraDate.parseDateTime(started)
        } catch (e: IllegalArgumentException) {
            return report.also { it.unknownValue("started", started) }
        }
        if (!imported.add(id)) return report
        // the day of the log where it was logged, as the UTC midnight work items are dated with
        XdIssueWorkItem.new(issue, author, time.toLocalDate().toDateTimeAtStartOfDay(DateTimeZone.UTC).millis) {
            duration = seconds / 60
            created = time.millis
            description = log["comment"]?.asText()
            jiraId = id
        }
        return report
    }
}
