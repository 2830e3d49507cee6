/*
 * Tests the side jobs of time tracking: the worklog import route, a user's activity list, group
 * deletion with a successor, the migrations applied at start, usage statistics, and the helpers
 * for time units, period printing and request dates. log() builds one worklog entry and import()
 * sends a batch of them for DEMO-3. Imported items are told apart by a non-null jiraId, and all of
 * them are deleted after each test. Some checks call entities directly inside asUser sessions
 * rather than going through HTTP.
 */
package jetbrains.youtrack.timetracking

import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.gaprest.filters.GapRequests
import jetbrains.youtrack.host.loadWorkItemAttribute
import jetbrains.youtrack.persistent.profile
import jetbrains.youtrack.refactoring.XdAppliedRefactoring
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.TestHost.call
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdTimeUnit
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.plugin.ISODateRestSupport
import jetbrains.youtrack.timetracking.plugin.PeriodFormattersHolder
import jetbrains.youtrack.timetracking.refactorings.RefactoringTimeTrackingBidirectionalMentions
import jetbrains.youtrack.timetracking.statistics.TimeTrackingStatisticsProvider
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.toList
import org.joda.time.Period
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.lang.reflect.Proxy
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.BadRequestException

/** Usage statistics, the import from Jira, a user's activity and a group deleted for a successor, over Jira work logs of March 2002 on DEMO-3. */
class AsideJobsTest {
    private val march4 = 1015200000000L // 2002-03-04, midnight UTC
    /**
     * One day in milliseconds.
     */
    private val day = 86400000L

    /**
     * A log starts at 23:30 at UTC-5, which is 04:30 UTC on the next day, yet items are expected
     * on the logged day, so the date follows the local day of started; seconds defaults to one
     * hour.
     */
    private fun log(id: String, author: String, started: String, seconds: Int = 3600) =
        """{"id":"$id","author":{"name":"$author"},"started":"${started}T23:30:00.000-0500","timeSpentSeconds":$seconds,"comment":"log $id"}"""

    private fun import(vararg logs: String, user: String = "root") =
        call("PUT", "/rest/import/jira/issue/DEMO-3/worklogs", user, """{"worklogs":[${logs.joinToString(",")}]}""")

    /**
     * For each imported item this gives jiraId, author login, duration in minutes and date, in a
     * form whole lists can be compared in.
     */
    private fun imported() = asUser("root") { XdIssueWorkItem.all().toList().filter { it.jiraId != null }.map { listOf(it.jiraId, it.author.login, it.duration, it.date) } }

    @BeforeEach
    fun timeTrackingOn() {
        call("PUT", "/rest/admin/project/DEMO/timetracking", "root", """{"enabled":true,"estimation":{"name":"Estimation"},"spentTime":{"name":"Spent time"}}""")
    }

    @AfterEach
    fun deleteImported() = asUser("root") { XdIssueWorkItem.all().toList().filter { it.jiraId != null }.forEach { it.delete() } }

    @Test
    fun `Jira work logs imported twice make their work items once, dated the day they were logged`() {
        assertEquals(200, import(log("J-1", "jane", "2002-03-04", 5400), log("J-2", "bob", "2002-03-05", 1800)).status)
        // J-1 and J-2 are sent again with J-3; the repeats are matched by id and make no new
        // items, so three exist.
        assertEquals(200, import(log("J-1", "jane", "2002-03-04", 5400), log("J-2", "bob", "2002-03-05", 1800), log("J-3", "bob", "2002-03-06")).status)
        // 5400 s is 90 minutes, 1800 s is 30 and the default is 60; each date is the logged day at
        // UTC midnight.
        assertEquals(listOf(listOf("J-1", "jane", 90, march4), listOf("J-2", "bob", 30, march4 + day), listOf("J-3", "bob", 60, march4 + 2 * day)), imported())

        // The batch answers 400 and names the unknown author, yet the count goes from three to
        // four, so the known author's log is still imported.
        val unknown = import(log("J-4", "nobody", "2002-03-04"), log("J-5", "jane", "2002-03-04"))
        assertEquals(400, unknown.status)
        assertTrue(unknown.body.contains("Unknown value of author.name: nobody"), unknown.body)
        assertEquals(4, imported().size)
        // A user who is not an admin may not import.
        assertEquals(403, import(log("J-6", "jane", "2002-03-04"), user = "jane").status)
        // A body without worklogs is a 400.
        assertEquals(400, call("PUT", "/rest/import/jira/issue/DEMO-3/worklogs", "root", "{}").status)
    }

    @Test
    fun `a user's activity lists their work items between two days, paged`() {
        import(log("A-1", "jane", "2002-03-04"), log("A-2", "jane", "2002-03-06"), log("A-3", "jane", "2002-04-01"), log("A-4", "bob", "2002-03-05"))
        // $start and $end are ISO days; A-3 falls outside the window and A-4 is bob's, leaving
        // jane's two items in date order.
        val activity = "/api/users/jane/activities/timetracking/workItems?fields=date&\$start=2002-03-01&\$end=2002-03-31"
        fun dates(query: String) = Regex("\"date\":(\\d+)").findAll(call("GET", activity + query, "root").body).map { it.groupValues[1].toLong() }.toList()
        assertEquals(listOf(march4, march4 + 2 * day), dates(""))
        // Skipping one and taking one of the two leaves the later item.
        assertEquals(listOf(march4 + 2 * day), dates("&\$top=1&\$skip=1"))
        // An unknown login is a 404, and a $start that is not a date is a 400.
        assertEquals(404, call("GET", "/api/users/nobody/activities/timetracking?fields=workItems(date)", "root").status)
        assertEquals(400, call("GET", "/api/users/jane/activities/timetracking/workItems?fields=date&\$start=March", "root").status)
    }

    @Test
    fun `deleting a group for a successor moves the attributes it sees and updates, none is deleted while used`() {
        asUser("root") {
            // Each new group holds one user, and the attribute is visible only to Merge A, so bob
            // sees it and jane does not.
            XdUserGroup.new { name = "Merge A" }.users.add(XdUser.findUser("bob")!!)
            XdUserGroup.new { name = "Merge B" }.users.add(XdUser.findUser("jane")!!)
            loadWorkItemAttribute(ObjectMapper().readTree("""{"name":"Merge check","values":["Yes"],"project":"DEMO","visibleTo":"Merge A"}"""))
        }
        import(log("G-1", "bob", "2002-03-04"))
        fun sees(user: String) = call("GET", "/api/issues/DEMO-3/timeTracking/workItems?fields=attributes(name)", user).body.contains("Merge check")
        assertTrue(sees("bob"))
        assertFalse(sees("jane"))

        // A group that an attribute still uses cannot be deleted without a successor.
        assertEquals(400, call("DELETE", "/api/admin/groups/Merge%20A", "root").status)
        assertEquals(403, call("DELETE", "/api/admin/groups/Merge%20A?successor=Merge%20B", "jane").status)
        // With a successor, the attribute's visibility moves to Merge B, so bob loses it and jane
        // gains it.
        assertEquals(204, call("DELETE", "/api/admin/groups/Merge%20A?successor=Merge%20B", "root").status)
        assertFalse(sees("bob"))
        assertTrue(sees("jane"))
        // Once the prototype is deleted, Merge B is used by nothing and deletes with 204.
        asUser("root") { XdWorkItemAttributePrototype.filter { it.name eq "Merge check" }.firstOrNull()!!.delete() }
        assertEquals(204, call("DELETE", "/api/admin/groups/Merge%20B", "root").status)
    }

    @Test
    fun `the migrations are applied once at start, and a user's outdated time zone is corrected`() = asUser(null) {
        // Exactly these three migrations are recorded, in this order.
        assertEquals(listOf("jetbrains.charisma.refactoring.RefactoringSetDefaultWorkWeekDays",
            "jetbrains.youtrack.timetracking.refactorings.RefactoringTimezonesCompatibility3",
            RefactoringTimeTrackingBidirectionalMentions::class.java.name), XdAppliedRefactoring.all().toList().map { it.name })
        assertEquals("Asia/Riyadh", XdUser.findUser("omar")!!.profile.timezoneId)
    }

    @Test
    fun `statistics count the work days, projects, default types and work items`() {
        // The counters are read before and after a single import, so the data already stored does
        // not affect the check.
        val statistics = TestHost.host.context.getBean(TimeTrackingStatisticsProvider::class.java)
        val before = statistics.intParams
        import(log("S-1", "jane", "2002-03-04"))
        val after = statistics.intParams
        assertEquals(before.getValue("ytsa-WorkItemsCount") + 1, after["ytsa-WorkItemsCount"])
        // The imported log has a comment and no type, so both of those counters also rise by one.
        assertEquals(before.getValue("ytsa-WorkItemsWithDescription") + 1, after["ytsa-WorkItemsWithDescription"])
        assertEquals(before.getValue("ytsa-WorkItemsWithNoTypeCount") + 1, after["ytsa-WorkItemsWithNoTypeCount"])
        val enabled = asUser(null) { XdProject.all().toList().map { it.getTimeTrackingSettings().enabled } }
        // The project counts are recomputed from every project's settings; the number of default
        // work item types is expected to be three.
        assertEquals(listOf(enabled.count { it }, enabled.count { !it }, 3), listOf("ProjectsWithTimeTrackingEnabled", "ProjectsWithTimeTrackingDisabled", "DefaultWorkItemTypesCount").map { after["ytsa-$it"] })
        assertEquals(asUser(null) { listOf(workTimeSettings.daysAWeek, workTimeSettings.minutesADay) }, listOf(after["ytsa-WorkDays"], after["ytsa-MinutesPerDay"]))
    }

    @Test
    fun `time units count in work days, periods are written in the bundle's units, request dates are ISO days or timestamps`() {
        asUser(null) {
            // An hour is 60 over the minutes of a work day, so 0.125 days at 480 minutes; a week
            // is daysAWeek days.
            assertEquals(60f / workTimeSettings.minutesADay, XdTimeUnit.HOUR.asDays())
            assertEquals(workTimeSettings.daysAWeek.toFloat(), XdTimeUnit.WEEK.asDays())
        }
        // The Joda-Time Period arguments are years, months, weeks, days, hours, minutes, seconds
        // and millis, so one week, two days, three hours and four minutes print as 1w2d3h4m.
        assertEquals("1w2d3h4m", PeriodFormattersHolder().getFormatter().print(Period(0, 0, 1, 2, 3, 4, 0, 0)))

        val parameters = mapOf("day" to "2002-03-04", "time" to "1015200000123", "text" to "March")
        // A dynamic proxy answers every request method by looking up its first argument in
        // parameters, so a name not in the map reads as null.
        GapRequests.current.set(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(HttpServletRequest::class.java)) { _, _, args -> parameters[args[0]] } as HttpServletRequest)
        try {
            // requestParamToDate is reached through an object implementing ISODateRestSupport,
            // since the function is only available inside that interface.
            val dates = object : ISODateRestSupport {
                fun of(name: String) = name.requestParamToDate()
            }
            // An ISO day becomes UTC midnight in milliseconds, a numeric string is taken as a
            // timestamp as it stands, and a missing parameter gives null.
            assertEquals(listOf(march4, 1015200000123L, null), listOf("day", "time", "none").map { dates.of(it) })
            assertThrows<BadRequestException> { dates.of("text") }
        } finally {
            // The proxy is cleared in finally so that later code on this thread does not read
            // these parameters.
            GapRequests.current.set(null)
        }
    }
}
