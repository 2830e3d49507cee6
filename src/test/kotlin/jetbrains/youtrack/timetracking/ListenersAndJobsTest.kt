/*
 * Covers listener and background-job behaviour of time tracking: ordinals renumbered when work
 * item types are sorted, conditions refused on fields that time tracking uses, logging of a
 * minutes-a-day change, the job that deletes an attribute prototype, and rescaling stored
 * spent-time changes when minutes a day change. Each test changes global or DEMO settings through
 * the admin API and sets them back at its end. The `timeTracking` helper names Estimation and
 * Spent time as the estimate and time-spent fields whether it turns time tracking on or off. Jobs
 * are checked in the user job list, where the assertions expect them already DONE when the
 * triggering call returns.
 */
package jetbrains.youtrack.timetracking

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdAbstractEvent
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.TestHost.call
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.PrintStream

class ListenersAndJobsTest {
    private val settings = "/api/admin/timeTrackingSettings"
    private val project = "/api/admin/projects/DEMO"

    private fun id(json: String) = Regex("\"id\":\"([^\"]+)\"").find(json)!!.groupValues[1]

    /**
     * Id of DEMO's project field with the given name, matched as the id right before the field's
     * name.
     */
    private fun field(name: String) = Regex("\"id\":\"([^\"]+)\",\"field\":\\{\"\\\$type\":\"CustomField\",\"name\":\"$name\"")
        .find(call("GET", "$project?fields=customFields(id,field(name))", "root").body)!!.groupValues[1]

    /**
     * Pairs each work item type's name with its ordinal, in the order the settings answer lists
     * them.
     */
    private fun types() = Regex("\"name\":\"([^\"]+)\",\"ordinal\":(\\d+)")
        .findAll(call("GET", "$settings?fields=workItemTypes(name,ordinal)", "root").body).map { it.groupValues[1] to it.groupValues[2].toInt() }.toList()

    /**
     * Sorts work item types by name, descending when `desc` is true.
     */
    private fun sort(desc: Boolean) = call("POST", settings, "root", """{"workTypeSorting":{"property":{"id":"NAME"},"desc":$desc}}""")

    private fun timeTracking(enabled: Boolean) = call("POST", "$project/timeTrackingSettings", "root",
        """{"enabled":$enabled,"estimate":{"id":"${field("Estimation")}"},"timeSpent":{"id":"${field("Spent time")}"}}""")

    @Test
    fun `work types are numbered by the chosen sorting, after an add and a rename too`() {
        sort(true)
        val desc = types()
        // Sorted descending by name, the ordinals run 0, 1, 2 and so on in list order.
        assertEquals(desc.map { it.first }.sortedDescending(), desc.map { it.first })
        assertEquals(desc.indices.toList(), desc.map { it.second })
        val review = id(call("POST", "$settings/workItemTypes?fields=id", "root", """{"name":"Review"}""").body)
        // A new type takes its place in the sorting rather than being appended.
        assertEquals((desc.map { it.first } + "Review").sortedDescending(), types().map { it.first })
        // A rename moves the type to where its new name sorts.
        call("POST", "$settings/workItemTypes/$review", "root", """{"name":"Analysis"}""")
        assertEquals((desc.map { it.first } + "Analysis").sortedDescending(), types().map { it.first })
        sort(false)
        val asc = types()
        assertEquals((desc.map { it.first } + "Analysis").sorted(), asc.map { it.first })
        assertEquals(asc.indices.toList(), asc.map { it.second })
        // `review` still holds the id of the type now named Analysis, so this removes it.
        call("DELETE", "$settings/workItemTypes/$review", "root")
    }

    @Test
    fun `a condition on a time-tracking field is refused while time tracking is on, and detaches the fields when off`() {
        timeTracking(true)
        // While time tracking is on, a condition on the estimate field is refused with a message
        // naming its use.
        val estimation = call("POST", "$project/customFields/${field("Estimation")}", "root", """{"condition":"Type: Bug"}""")
        assertEquals(400, estimation.status)
        assertTrue(estimation.body.contains("uses for estimation"), estimation.body)
        val spent = call("POST", "$project/customFields/${field("Spent time")}", "root", """{"condition":"Type: Bug"}""")
        assertTrue(spent.status == 400 && spent.body.contains("uses for spent time"), spent.body)
        // A non-admin gets 403 for the same change.
        assertEquals(403, call("POST", "$project/customFields/${field("Estimation")}", "jane", """{"condition":"Type: Bug"}""").status)

        // Once time tracking is off the condition is stored, and the project loses both its
        // estimate and its time-spent field, although `timeTracking(false)` posted both ids.
        timeTracking(false)
        val stored = call("POST", "$project/customFields/${field("Estimation")}?fields=condition", "root", """{"condition":"Type: Bug"}""")
        assertTrue(stored.body.contains(""""condition":"Type: Bug""""), stored.body)
        assertEquals("""{"${'$'}type":"ProjectTimeTrackingSettings","estimate":null,"timeSpent":null}""",
            call("GET", "$project/timeTrackingSettings?fields=estimate(id),timeSpent(id)", "root").body)
        // Clears the condition and posts the settings again to leave DEMO as other tests expect.
        call("POST", "$project/customFields/${field("Estimation")}", "root", """{"condition":null}""")
        timeTracking(false)
    }

    @Test
    fun `a change of the minutes a day is written to the log, a change of the work days is not`() {
        val err = System.err
        val log = ByteArrayOutputStream()
        // Captures standard error with auto-flush so the log line is present when read.
        System.setErr(PrintStream(log, true))
        try {
            call("PUT", "/rest/admin/timetracking", "root", """{"hoursADay":6,"workDay":[1,2,3,4,5]}""")
            // 6 hours a day is 6 × 60 = 360 minutes.
            assertTrue(log.toString().contains("WorkTimeSettings minutes per day changed to 360"), log.toString())
            log.reset()
            // Only the work days change here, so nothing about minutes may be logged.
            call("PUT", "/rest/admin/timetracking", "root", """{"hoursADay":6,"workDay":[1,2,3,4]}""")
            assertFalse(log.toString().contains("minutes per day"), log.toString())
        } finally {
            System.setErr(err)
            // Restores 8 hours and five work days even if an assertion failed.
            call("PUT", "/rest/admin/timetracking", "root", """{"hoursADay":8,"workDay":[1,2,3,4,5]}""")
        }
    }

    @Test
    fun `an attribute is deleted after one of its values, the value's finished job with it`() {
        val json = call("POST", "$settings/attributePrototypes?fields=id,values(id,name)", "root", """{"name":"Approved","values":[{"name":"Yes"},{"name":"No"}]}""").body
        val yes = Regex("\"id\":\"([^\"]+)\",\"name\":\"Yes\"").find(json)!!.groupValues[1]
        // Deleting a value first, then the prototype; the job is named after the prototype.
        call("DELETE", "$settings/attributePrototypes/${id(json)}/values/$yes", "root")
        call("DELETE", "$settings/attributePrototypes/${id(json)}", "root")
        assertFalse(call("GET", "$settings/attributePrototypes?fields=name", "root").body.contains("Approved"))
        assertTrue(call("GET", "/api/admin/userJobs?fields=name,status", "root").body.contains(""""name":"Delete work attribute Approved","status":"DONE""""))
    }

    @Test
    fun `the jobs the plugin queues are listed to an administrator, and a rescale ends, scaling each stored change once`() {
        timeTracking(true)
        // The clone gives a second project with the same Spent time field, so a change stored once
        // must not be scaled once per project.
        call("POST", "$project/clone", "root", """{"shortName":"SCALED","name":"Scaled clone"}""")
        // a change of DEMO-1's Spent time to 2h as the host stores it, while a second project has the same field
        val event = asUser("root") {
            // A stored change of DEMO-1's Spent time to 120 minutes, read back after the rescale.
            XdAbstractEvent.new {
                memberName = XdCustomFieldPrototype.all().toList().first { it.name == "Spent time" }.id
                type = XdEventType.MODIFY_PROPERTY
                issue = XdIssue.findByIdReadable("DEMO-1")
            }.apply { setPropertyChange(120, null) }.xdId
        }
        val prototype = id(call("POST", "$settings/attributePrototypes?fields=id", "root", """{"name":"Remote","values":[{"name":"Yes"}]}""").body)
        // Deleting the prototype queues its delete job, checked in the job list below.
        assertEquals(200, call("DELETE", "$settings/attributePrototypes/$prototype", "root").status)
        // Halving minutes a day from 480 to 240 scales stored spent time by 240/480, so 120
        // becomes 60; the answer still shows isScaling true.
        val rescaled = call("POST", "$settings/workTimeSettings?fields=isScaling", "root", """{"minutesADay":240,"performScale":true}""")
        assertEquals("""{"${'$'}type":"WorkTimeSettings","isScaling":true}""", rescaled.body)
        val jobs = call("GET", "/api/admin/userJobs?fields=name,status,isOperationPermitted,oldMinutesADay,updatedMinutesADay,project(shortName)", "root").body
        assertTrue(jobs.contains(""""${'$'}type":"RecalculateSpentTimeJob","name":"Recalculate spent time in project Demo project with field Spent time","status":"DONE","isOperationPermitted":true,"project":{"""), jobs)
        assertTrue(jobs.contains(""""${'$'}type":"DeleteWorkAttributePrototypeJob","name":"Delete work attribute Remote","status":"DONE""""), jobs)
        // The rescale job records the old and the new minutes a day.
        assertTrue(jobs.contains(""""status":"DONE","isOperationPermitted":true,"oldMinutesADay":480,"updatedMinutesADay":240}"""), jobs)
        // A non-admin sees no jobs.
        assertEquals("[]", call("GET", "/api/admin/userJobs", "jane").body)
        // The scaling flag is cleared once the job has ended.
        assertTrue(call("GET", "$settings?fields=workTimeSettings(isScaling)", "root").body.contains(""""isScaling":false"""))
        assertEquals(60, asUser("root") { XdAbstractEvent.findById(event)!!.propertyDirect })
        // Scaling back to 480 doubles the values again, before the test's event is deleted.
        call("POST", "$settings/workTimeSettings", "root", """{"minutesADay":480,"performScale":true}""")
        asUser("root") { XdAbstractEvent.findById(event)!!.delete() }
        // Turns time tracking off in the clone, then in DEMO.
        call("POST", "/api/admin/projects/SCALED/timeTrackingSettings", "root", """{"enabled":false}""")
        timeTracking(false)
    }
}
