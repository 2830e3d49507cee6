/*
 * Drives the work command through the REST API and through the command reader, acting as the
 * logins jane, bob and root. Before each test, time tracking is switched on for DEMO and the work
 * item ids of three issues are recorded. After each test, every item id that was not recorded is
 * deleted, so each test starts from the same items. Ids and bodies are taken from the raw JSON
 * with regular expressions.
 */
package jetbrains.youtrack.timetracking

import jetbrains.charisma.parser.CommandContext
import jetbrains.charisma.parser.commandReader
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.TestHost.call
import jetbrains.youtrack.timetracking.TestHost.spentTime
import jetbrains.youtrack.timetracking.periodField.parser.AddWorkItemCommandExecutor
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The `work` command through POST /api/commands; the work items it makes are deleted after each test. */
class ApiCommandsTest {
    private val issues = listOf("DEMO-1", "DEMO-2", "DEMO-3")
    /**
     * Work item ids per issue at the start of the test; made and deleteMade subtract these to find
     * the new items.
     */
    private lateinit var before: Map<String, List<String>>

    /**
     * Ids of the issue's work items as root sees them, taken from every "id" value in the body,
     * since only fields=id is requested.
     */
    private fun items(issue: String) = Regex("\"id\":\"([^\"]+)\"")
        .findAll(call("GET", "/api/issues/$issue/timeTracking/workItems?fields=id", "root").body).map { it.groupValues[1] }.toList()

    /** The items made on [issue] since the test began, as [fields] of them. */
    private fun made(issue: String, fields: String) = (items(issue) - before.getValue(issue).toSet()).map {
        call("GET", "/api/issues/$issue/timeTracking/workItems/$it?fields=$fields", "root").body
    }

    /**
     * Builds the body by hand from the query and one idReadable object per issue, e.g. ids A and B
     * give [{"idReadable":"A"}, {"idReadable":"B"}].
     */
    private fun command(query: String, user: String, vararg ids: String) = call("POST", "/api/commands", user,
        """{"query":"$query","issues":[${ids.joinToString { """{"idReadable":"$it"}""" }}]}""")

    /**
     * Switches time tracking for DEMO through the /rest admin endpoint, binding the Estimation and
     * Spent time fields on every call.
     */
    private fun timeTracking(enabled: Boolean) = call("PUT", "/rest/admin/project/DEMO/timetracking", "root",
        """{"enabled":$enabled,"estimation":{"name":"Estimation"},"spentTime":{"name":"Spent time"}}""")

    @BeforeEach
    fun timeTrackingOn() {
        timeTracking(true)
        // Snapshot of the items that already exist; associateWith keys it by readable issue id.
        before = issues.associateWith { items(it) }
    }

    @AfterEach
    fun deleteMade() {
        // Deletes, as root, every item not in the snapshot, whichever user made it; JUnit runs
        // this after a failed test too.
        issues.forEach { issue -> (items(issue) - before.getValue(issue).toSet()).forEach { call("DELETE", "/api/issues/$issue/timeTracking/workItems/$it", "root") } }
    }

    @Test
    fun `work adds a work item of the duration, type, date and text to each issue`() {
        val spent = spentTime("DEMO-1")
        assertEquals(200, command("work 1h 30m Development fixed the build", "jane", "DEMO-1").status)
        // 1h 30m adds 90 minutes to DEMO-1's spent time.
        assertEquals(spent + 90, spentTime("DEMO-1"))
        // The expected date is today in jane's profile time zone, compared as that date's UTC
        // midnight in millis.
        val today = asUser("jane") { LocalDate.now(userProfileService.getGeneralUserProfile(loggedInUser).timeZone) }
        // made returns one JSON body per new item; the expected string fixes the field order and
        // the $type markers the API writes.
        assertEquals(listOf("""{"${'$'}type":"IssueWorkItem","duration":{"${'$'}type":"DurationValue","minutes":90},"type":{"${'$'}type":"WorkItemType","name":"Development"},""" +
            """"text":"fixed the build","author":{"${'$'}type":"User","login":"jane"},"date":${today.toDateTimeAtStartOfDay(DateTimeZone.UTC).millis}}"""),
            made("DEMO-1", "duration(minutes),type(name),text,author(login),date"))

        // One command adds the same 45m item to two issues, and the explicit date replaces today.
        val answer = command("work 2026-12-01 45m", "jane", "DEMO-2", "DEMO-3")
        assertTrue(answer.body.contains("Add 45m of work on 1 Dec"), answer.body)
        // No type was given, so type is null, and both issues get the same date.
        val item = """{"${'$'}type":"IssueWorkItem","duration":{"${'$'}type":"DurationValue","minutes":45},"type":null,"date":1796083200000}"""
        assertEquals(listOf(item), made("DEMO-2", "duration(minutes),type(name),date"))
        assertEquals(listOf(item), made("DEMO-3", "duration(minutes),type(name),date"))
        assertEquals(spent + 135, spentTime("DEMO-1"))
    }

    @Test
    fun `the duration, type, date and text are read in any order, braces keep words together`() = asUser("jane") {
        // Parses the command into its executor so that its parsed fields can be checked directly,
        // in a context of jane and DEMO-1.
        val context = CommandContext(loggedInUser, listOf(XdIssue.findByIdReadable("DEMO-1")!!))
        val executor = commandReader.read("work fixed {the build} Testing 2026-12-01 2h 15m", context) as AddWorkItemCommandExecutor
        // 2h 15m gives 135 minutes; with the type and date taken out, the braced words and fixed
        // join as the description in their order.
        assertEquals(listOf<Any?>(135, "Testing", "fixed the build"), listOf(executor.duration, executor.type?.name, executor.description))
        assertTrue(executor.presentation.contains("on 1 Dec"), executor.presentation)
        // Upper-case WORK is read as the command too; with only a duration given, type and
        // description are null.
        val plain = commandReader.read("WORK 3h", context) as AddWorkItemCommandExecutor
        assertEquals(listOf<Any?>(180, null, null), listOf(plain.duration, plain.type, plain.description))
        // a second duration or type is text
        assertEquals("1h Development", (commandReader.read("work 2h Testing 1h Development", context) as AddWorkItemCommandExecutor).description)
    }

    @Test
    fun `a command with no duration, of a user who may not add work or in a project without time tracking adds nothing`() {
        // Sends the query as the user for DEMO-1 and DEMO-2, then checks the status and that the
        // body names the reason.
        fun refusal(query: String, user: String, status: Int, message: String) = command(query, user, "DEMO-1", "DEMO-2").let {
            assertEquals(status, it.status, it.body)
            assertTrue(it.body.contains(message), it.body)
        }
        refusal("work Development fixed", "jane", 400, "a duration is expected")
        // An unknown first word is refused as an unknown command and is not read as work.
        refusal("fix 1h", "jane", 400, "Unknown command: fix")
        refusal("work 1h", "bob", 403, "You are not allowed to create work item")
        // A nonexistent issue gives 404 rather than a command error.
        assertEquals(404, command("work 1h", "jane", "NOPE-1").status)
        // Time tracking is turned off for one refusal and turned back on, so deleteMade and later
        // tests see it enabled.
        timeTracking(false)
        refusal("work 1h", "jane", 400, "Time tracking is disabled")
        timeTracking(true)
        // None of the refused commands left a work item on any of the three issues.
        assertEquals(listOf<String>(), issues.flatMap { made(it, "id") })
    }
}
