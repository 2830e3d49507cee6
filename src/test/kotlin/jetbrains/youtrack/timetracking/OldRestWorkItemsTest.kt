/*
 * Drives the older /rest time tracking API: project settings, work item create, read, update and
 * delete, date handling across time zones, and bulk import. Every test starts from tracking
 * enabled with the Estimation and Spent time fields. The results are checked against the issue's
 * Spent time, read through the newer /api by TestHost.spentTime. Each test deletes what it created
 * and restores the settings or profile it changed.
 */
package jetbrains.youtrack.timetracking

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.profile
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.TestHost.call
import jetbrains.youtrack.timetracking.TestHost.spentTime
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdPeriodProjectCustomField
import kotlinx.dnq.query.asSequence
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class OldRestWorkItemsTest {
    private val settings = "/rest/admin/project/DEMO/timetracking"
    private val items = "/rest/issue/DEMO-3/timetracking/workitem"
    private val day = 1796601600000L // 2026-12-07, midnight UTC

    /** Creates a work item on DEMO-3 and answers its path. */
    private fun post(body: String, user: String = "jane"): String = call("POST", items, user, body).let {
        // The old API answers 201 with the item's address in Location. Only the path is kept, so
        // it can be passed straight to call.
        assertEquals(201, it.status, it.body)
        java.net.URI(it.location!!).path
    }

    @BeforeEach
    fun timeTrackingOn() {
        // Restores the full settings before each test, since some tests switch tracking off or
        // name other fields.
        call("PUT", settings, "root", """{"enabled":true,"estimation":{"name":"Estimation"},"spentTime":{"name":"Spent time"}}""")
    }

    @Test
    fun `project settings are set and read as JSON and XML, and global types are attached and detached`() {
        // The exact string fixes the field order and shows that nothing else is serialized.
        assertEquals("""{"enabled":true,"estimation":{"name":"Estimation"},"spentTime":{"name":"Spent time"}}""", call("GET", settings, "root").body)
        assertTrue(call("GET", settings, "root", accept = "application/xml").body.contains("""<settings enabled="true"><estimation name="Estimation"/>"""))
        // bob is refused when changing project settings.
        assertEquals(403, call("PUT", settings, "bob", """{"enabled":false}""").status)

        // The global type's id is the last segment of Location. The type stays unattached to DEMO
        // until the PUT below.
        val type = java.net.URI(call("POST", "/rest/admin/timetracking/worktype", "root", """{"name":"Mentoring"}""").location!!).path.substringAfterLast('/')
        assertFalse(call("GET", "$settings/worktype", "root").body.contains("Mentoring"))
        assertEquals(200, call("PUT", "$settings/worktype/$type", "root").status)
        assertTrue(call("GET", "$settings/worktype", "jane").body.contains(""""name":"Mentoring""""))
        assertEquals(200, call("DELETE", "$settings/worktype/$type", "root").status)
        assertFalse(call("GET", "$settings/worktype", "root").body.contains("Mentoring"))
        // Removes the global type, so reruns start without it.
        call("DELETE", "/rest/admin/timetracking/worktype/$type", "root")
    }

    @Test
    fun `settings take only period fields of the project`() {
        // Naming a field the project lacks gives 404, with that name in the message.
        val missing = call("PUT", settings, "root", """{"spentTime":{"name":"Spent"}}""")
        assertEquals(404, missing.status)
        assertTrue(missing.body.contains("'Spent' not found"), missing.body)
        // Adds a project field whose prototype is created with only a name. The settings must
        // refuse it with 400 as not of period type.
        asUser("root") { XdPeriodProjectCustomField.new(XdCustomFieldPrototype.new { name = "Notes" }, XdProject.findByShortName("DEMO")!!) }
        val notPeriod = call("PUT", settings, "root", """{"estimation":{"name":"Notes"}}""")
        assertEquals(400, notPeriod.status)
        assertTrue(notPeriod.body.contains("Notes field should have period type"), notPeriod.body)
        // Deletes the prototype again. The GET after it shows that the refused PUTs left the
        // estimation field unchanged.
        asUser("root") { XdCustomFieldPrototype.all().asSequence().first { it.name == "Notes" }.delete() }
        assertTrue(call("GET", settings, "root").body.contains(""""estimation":{"name":"Estimation"}"""))
    }

    @Test
    fun `a work item is created, read, listed, changed and deleted, and spent time follows`() {
        val before = spentTime("DEMO-3")
        // The old API's duration is plain minutes, so Spent time grows by exactly 90.
        val item = post("""{"date":$day,"duration":90,"description":"review","worktype":{"name":"Testing"}}""")
        assertEquals(before + 90, spentTime("DEMO-3"))
        val json = call("GET", item, "jane").body
        // The url is absolute, built from the host's port and the item path.
        assertTrue(json.startsWith("""{"url":"http://localhost:${TestHost.host.port}$item","id":""""), json)
        assertTrue(json.contains(""""date":$day,""") && json.contains(""""duration":90,"description":"review","author":{"login":"jane"},"worktype":{"name":"Testing""""), json)
        assertTrue(call("GET", items, "jane").body.contains(item))

        // A PUT with only duration replaces the item's minutes, so Spent time ends at before +
        // 120, not before + 210.
        assertEquals(200, call("PUT", item, "jane", """{"duration":120}""").status)
        assertTrue(call("GET", item, "jane").body.contains(""""duration":120"""))
        assertEquals(before + 120, spentTime("DEMO-3"))
        assertEquals(200, call("DELETE", item, "jane").status)
        assertEquals(before, spentTime("DEMO-3"))
        // Once deleted, the item answers 404.
        assertEquals(404, call("GET", item, "jane").status)
    }

    @Test
    fun `an item is served only under its own issue, to readers, and with time tracking on`() {
        val item = post("""{"date":$day,"duration":30}""")
        // The same item id under another issue's path.
        val other = "/rest/issue/DEMO-1/timetracking/workitem/" + item.substringAfterLast('/')
        val wrongIssue = call("GET", other, "jane")
        assertEquals(400, wrongIssue.status)
        // The 400 answer for the wrong issue must not reveal the item's fields.
        assertTrue(wrongIssue.body.contains("does not belong to the issue") && !wrongIssue.body.contains("duration"), wrongIssue.body)
        assertEquals(400, call("DELETE", other, "jane").status)
        assertEquals(403, call("GET", items, "bob").status)
        // A type name one letter short of Testing is unknown and refused with 400.
        assertEquals(400, call("POST", items, "jane", """{"date":$day,"duration":5,"worktype":{"name":"Testin"}}""").status)

        // With tracking off, every verb answers 400 with the project's name in the message, reads
        // included.
        call("PUT", settings, "root", """{"enabled":false}""")
        for (answer in listOf(call("GET", items, "jane"), call("GET", item, "jane"), call("PUT", item, "jane", """{"duration":5}"""),
                call("DELETE", item, "jane"), call("POST", items, "jane", """{"date":$day,"duration":5}"""))) {
            assertEquals(400, answer.status)
            assertTrue(answer.body.contains("Time tracking for project Demo project is disabled."), answer.body)
        }
        // Tracking is switched back on here so the item can be deleted. timeTrackingOn restores
        // the rest of the settings for the next test.
        call("PUT", settings, "root", """{"enabled":true}""")
        assertEquals(200, call("DELETE", item, "jane").status)
    }

    @Test
    fun `dates are kept as UTC midnights and shown at midnight in the reader's time zone`() {
        // With a zone in jane's profile, the dates she sends and reads are local. root reads the
        // stored value as it is.
        asUser("root") { XdUser.findUser("jane")!!.profile.timezoneId = "Europe/Berlin" }
        try {
            val localMidnight = day - 3600_000 // 2026-12-07 00:00 in Berlin
            val item = post("""{"date":$localMidnight,"duration":10}""")
            // The stored value is UTC midnight of the same calendar day: day minus one hour from
            // jane becomes day.
            asUser("root") { assertEquals(day, XdIssueWorkItem.findById(item.substringAfterLast('/'))!!.date) }
            assertTrue(call("GET", item, "jane").body.contains(""""date":$localMidnight,"""))
            assertTrue(call("GET", item, "root").body.contains(""""date":$day,"""))
            // Moving the date by one day (86 400 000 ms) in jane's zone moves the stored midnight
            // by the same day.
            call("PUT", item, "jane", """{"date":${localMidnight + 86_400_000}}""")
            assertTrue(call("GET", item, "root").body.contains(""""date":${day + 86_400_000},"""))
            call("DELETE", item, "jane")
        } finally {
            // Clears the zone even on failure, so other tests read UTC.
            asUser("root") { XdUser.findUser("jane")!!.profile.timezoneId = null }
        }
    }

    @Test
    fun `an import creates the items with their authors and dates and reports those it could not import`() {
        val import = "/rest/import/issue/DEMO-3/workitems"
        val before = spentTime("DEMO-3")
        // Import takes author and created from each entry rather than from the caller. 40 + 50 =
        // 90 minutes are added.
        val done = call("PUT", import, "root", """[{"date":$day,"duration":40,"description":"imported","author":{"login":"jane"}},
            {"date":${day - 86_400_000},"created":$day,"duration":50,"description":"imported","author":{"login":"bob"}}]""")
        assertEquals(200, done.status, done.body)
        assertEquals(before + 90, spentTime("DEMO-3"))
        val list = call("GET", items, "root").body
        // The first entry has no created value, and its created is listed equal to its date.
        assertTrue(list.contains(""""date":$day,"created":$day,"duration":40,"description":"imported","author":{"login":"jane"}"""), list)
        assertTrue(list.contains(""""date":${day - 86_400_000},"created":$day,"duration":50,"description":"imported","author":{"login":"bob"}"""), list)

        // Each entry is imported on its own. The first two fail and the third is still stored, so
        // Spent time reaches before + 99. The answer is still 400 and lists every index, with an
        // empty error list for the one that went in.
        val failed = call("PUT", import, "root", """[{"date":$day,"duration":7,"author":{"login":"nobody"}},
            {"duration":8,"author":{"login":"jane"}},{"date":$day,"duration":9,"description":"imported","author":{"login":"jane"}}]""")
        assertEquals(400, failed.status)
        assertTrue(failed.body.contains("""{"index":0,"error":["Unknown value of author.login: nobody"]},{"index":1,"error":["Field date is required"]},{"index":2,"error":[]}"""), failed.body)
        assertEquals(before + 99, spentTime("DEMO-3"))
        // Only an administrator may import; jane gets 403 even for an empty list.
        assertEquals(403, call("PUT", import, "jane", "[]").status)

        // Deletes every item with the imported description, taking its path from the absolute url.
        // The regex needs description to follow url inside one object, with no closing brace
        // between them.
        Regex("\"url\":\"[^\"]*(/rest/issue/DEMO-3/timetracking/workitem/[^\"]+)\"[^}]*\"description\":\"imported\"")
            .findAll(call("GET", items, "root").body).forEach { call("DELETE", it.groupValues[1], "root") }
        assertEquals(before, spentTime("DEMO-3"))
    }
}
