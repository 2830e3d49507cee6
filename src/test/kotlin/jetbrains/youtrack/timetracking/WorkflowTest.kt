/*
 * Checks what an on-change workflow rule sees of work items at each commit, and the workflow
 * helpers those rules call. The host logs one line per commit to System.err, and workflowLog
 * captures those lines around a block. Some changes go through HTTP and others run directly in a
 * transaction. Each test deletes the items and attributes it adds.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.TestHost.call
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemProjectAttribute
import jetbrains.youtrack.timetracking.workflow.PeriodParser
import jetbrains.youtrack.timetracking.workflow.intervalToWorkingMinutes
import jetbrains.youtrack.timetracking.workflow.workflowAddWorkItem
import kotlinx.dnq.query.asSequence
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** The workflow engine's on-change view of work items at each commit, the example rule and the workflow API it calls. */
class WorkflowTest {
    private val day = 1796601600000L // 2026-12-07, midnight UTC

    /** The workflow lines the host logs while [block] runs. */
    private fun workflowLog(block: () -> Unit): List<String> {
        val err = System.err
        val out = ByteArrayOutputStream()
        // System.err is swapped for a buffer, because the host writes its workflow lines there.
        // The finally block restores the stream even if block throws.
        System.setErr(PrintStream(out, true))
        try {
            block()
        } finally {
            System.setErr(err)
        }
        // Keeps only the workflow engine's lines and drops the logger prefix from each.
        return out.toString().lines().filter { "WorkflowEngine - workflow " in it }.map { it.substringAfter("WorkflowEngine - ") }
    }

    private fun id(json: String) = Regex("\"id\":\"([^\"]+)\"").find(json)!!.groupValues[1]

    /**
     * Keeps the parsed local fields but reads them as UTC, so a plain date becomes that day's UTC
     * midnight in milliseconds.
     */
    private fun midnight(text: String) = DateTime.parse(text).withZoneRetainFields(DateTimeZone.UTC).millis

    @BeforeEach
    fun timeTrackingOn() {
        call("PUT", "/rest/admin/project/DEMO/timetracking", "root", """{"enabled":true,"estimation":{"name":"Estimation"},"spentTime":{"name":"Spent time"}}""")
    }

    @Test
    fun `an on-change rule sees work items added, edited and removed, and none for another field's change`() {
        val items = "/api/issues/DEMO-2/timeTracking/workItems"
        lateinit var item: String
        // The item's id is known only after the POST returns, so it is replaced by %s in the
        // logged line before comparing.
        assertEquals(listOf("workflow DEMO-2: work items added [%s 30m by jane on 2026-12-07], removed [], edited []"), workflowLog {
            item = id(call("POST", "$items?fields=id", "jane", """{"duration":{"minutes":30},"date":$day}""").body)
        }.map { it.replace(item, "%s") })
        assertEquals(listOf("workflow DEMO-2: work items added [], removed [], edited [$item 45m by jane on 2026-12-07]"),
            workflowLog { call("POST", "$items/$item", "jane", """{"duration":{"minutes":45}}""") })
        assertEquals(listOf("workflow DEMO-2: work items added [], removed [$item 45m by jane on 2026-12-07], edited []"),
            workflowLog { call("DELETE", "$items/$item", "jane") })
        // Looks up the project field id of Estimation. Changing that field must log no work item
        // line.
        val estimation = Regex("\"id\":\"([^\"]+)\",\"field\":\\{\"\\\$type\":\"CustomField\",\"name\":\"Estimation\"")
            .find(call("GET", "/api/admin/projects/DEMO?fields=customFields(id,field(name))", "root").body)!!.groupValues[1]
        assertEquals(emptyList<String>(), workflowLog {
            call("POST", "/api/issues/DEMO-3/customFields/$estimation", "jane", """{"value":{"presentation":"3h"}}""")
            call("POST", "/api/issues/DEMO-3/customFields/$estimation", "jane", """{"value":null}""")
        })
    }

    @Test
    fun `the example rule adds a work item and reads the workflow API as jane`() {
        // Records whether Billable already existed, so cleanup deletes the prototype only if the
        // example rule created it.
        val hadBillable = asUser("root") { XdWorkItemAttributePrototype.all().asSequence().any { it.name == "Billable" } }
        // The example endpoint answers one text line per API call. The new item's id is the first
        // word after the colon in the first line.
        val answer = call("POST", "/api/workflow/example?issue=DEMO-1", "jane", accept = "text/plain").body.lines()
        val item = answer[0].substringAfter(": ").substringBefore(" ")
        assertTrue(answer[0].matches(Regex("issue.addWorkItem: \\S+ 30m by jane on \\d{4}-\\d\\d-\\d\\d")), answer[0])
        assertTrue(answer[1].startsWith("issue.workItems: [") && item in answer[1], answer[1])
        // The third and fourth lines must end in 480 and 0.
        assertEquals(listOf("480", "0"), answer.subList(2, 4).map { it.substringAfterLast(": ") })
        assertEquals("PeriodParser.parse(\"1d 2h\"): 1 day(s), 2 hour(s) (P1DT2H)", answer[4])
        assertEquals(listOf("Billable", "none"), answer.subList(5, 7).map { it.substringAfterLast(": ") })
        // An unknown issue gives 404, and a call without a user gives 403.
        assertEquals(404, call("POST", "/api/workflow/example?issue=DEMO-99", "jane", accept = "text/plain").status)
        assertEquals(403, call("POST", "/api/workflow/example?issue=DEMO-1", accept = "text/plain").status)

        call("DELETE", "/api/issues/DEMO-1/timeTracking/workItems/$item", "root")
        asUser("root") {
            val billable = XdWorkItemAttributePrototype.all().asSequence().first { it.name == "Billable" }
            // Billable's project attributes are deleted before the prototype itself.
            XdWorkItemProjectAttribute.all().asSequence().filter { it.prototype == billable }.toList().forEach { it.delete() }
            if (!hadBillable) billable.delete()
        }
    }

    @Test
    fun `working minutes leave out days off and count a part day up to the work day`() = asUser("jane") {
        val demo = XdProject.findByShortName("DEMO")!!
        val minutesADay = workTimeSettings.minutesADay.toLong()
        // The first span has one work day among three calendar days, the second has only days off,
        // and the third is a full week with five work days.
        assertEquals(minutesADay, demo.intervalToWorkingMinutes(midnight("2026-12-11"), midnight("2026-12-14")))
        assertEquals(0L, demo.intervalToWorkingMinutes(midnight("2026-12-12"), midnight("2026-12-14")))
        assertEquals(5 * minutesADay, demo.intervalToWorkingMinutes(midnight("2026-12-07"), midnight("2026-12-14")))
        // 09:00 to 11:30 on a work day counts as 150 minutes. Midnight to 20:00 is 20 hours but is
        // capped at one work day.
        assertEquals(150L, demo.intervalToWorkingMinutes(midnight("2026-12-07T09:00"), midnight("2026-12-07T11:30")))
        assertEquals(minutesADay, demo.intervalToWorkingMinutes(midnight("2026-12-07"), midnight("2026-12-07T20:00")))
    }

    @Test
    fun `one commit's work items are split into added, edited and removed`() {
        // Both items are created in an earlier transaction, so the logged commit below sees only
        // the changes.
        val (kept, gone) = asUser("jane") {
            val issue = XdIssue.findByIdReadable("DEMO-3")!!
            listOf(issue.workflowAddWorkItem("kept", day, null, 20, null).xdId, issue.workflowAddWorkItem("gone", day, null, 10, null).xdId)
        }
        val log = workflowLog {
            // The edit, delete and add share one transaction, so they produce one log line with
            // all three lists filled.
            asUser("jane") {
                val issue = XdIssue.findByIdReadable("DEMO-3")!!
                XdIssueWorkItem.findById(kept)!!.duration = 25
                XdIssueWorkItem.findById(gone)!!.delete()
                issue.workflowAddWorkItem("new", day, null, 5, null)
            }
        }
        assertEquals(1, log.size, log.toString())
        assertTrue(Regex("workflow DEMO-3: work items added \\[\\S+ 5m by jane on 2026-12-07], removed \\[$gone 10m by jane on 2026-12-07], edited \\[$kept 25m by jane on 2026-12-07]")
            .matches(log[0]), log[0])
        asUser("root") {
            // Deletes the items left as kept and new; gone is already deleted.
            XdIssueWorkItem.all().asSequence().filter { it.issue.idReadable == "DEMO-3" && it.description in listOf("kept", "new") }.toList().forEach { it.delete() }
        }
    }

    @Test
    fun `periods are read in work days and hours, a wrong one is refused`() = asUser("jane") {
        val period = PeriodParser.parse("1w 1d 2h 30m")
        // The parser keeps weeks, days, hours and minutes as separate fields rather than one
        // total.
        assertEquals(listOf(1, 1, 2, 30), listOf(period.weeks, period.days, period.hours, period.minutes))
        assertThrows<Exception> { PeriodParser.parse("two days") }
        // Makes the block, and so the test function, return Unit. JUnit does not run test methods
        // that return a value.
        Unit
    }
}
