/*
 * Checks the global work time settings and work item types through the older /rest admin API. It
 * also checks what the first start of the host installs, by reading the stored entities in a
 * transaction as root. The test that changes hours and work days puts the defaults back before it
 * ends, because the other tests read 480-minute days and five work days.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.TestHost.call
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import jetbrains.youtrack.timetracking.plugin.WeekDays
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.util.getSafe
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class OldRestWorkTimeSettingsTest {
    private val settings = "/rest/admin/timetracking"

    @Test
    fun `the first start installs the default types, the work time settings and every project's settings`() {
        asUser("root") {
            // Only the first three types are compared, so types added later do not affect the
            // result.
            assertEquals(listOf("Development", "Testing", "Documentation"),
                XdWorkItemType.all().asSequence().map { it.name }.toList().take(3))
            // 480 minutes make an 8-hour day, with Monday to Friday as the work days.
            assertEquals(480, workTimeSettings.minutesADay)
            assertEquals(listOf(WeekDays.MONDAY, WeekDays.TUESDAY, WeekDays.WEDNESDAY, WeekDays.THURSDAY, WeekDays.FRIDAY),
                workTimeSettings.worksDaysOfWeek)
            // Every project must already have time tracking settings. The project's short name is
            // the failure message.
            XdProject.all().asSequence().forEach { assertNotNull(it.getSafe(XdProject::timeTrackingSettings), it.shortName) }
        }
    }

    @Test
    fun `an administrator reads and changes the work time settings, a reporter may not`() {
        val json = call("GET", settings, "root").body
        assertTrue(json.contains("\"minutesADay\":") && json.contains("\"workDay\":["), json)
        assertTrue(call("GET", settings, "root", accept = "application/xml").body.contains("<timesettings>"))

        // hoursADay 6 is stored as 360 minutesADay, and four listed work days give daysAWeek 4.
        assertEquals(200, call("PUT", settings, "root", """{"hoursADay":6,"workDay":[1,2,3,4]}""").status)
        assertEquals("""{"hoursADay":6,"minutesADay":360,"daysAWeek":4,"workDay":[1,2,3,4]}""", call("GET", settings, "root").body)

        // 25 hours are refused, and the 360 set before stays.
        val refused = call("PUT", settings, "root", """{"hoursADay":25}""")
        assertEquals(400, refused.status)
        assertTrue(refused.body.contains("24 hours"), refused.body)
        assertTrue(call("GET", settings, "root").body.contains("\"minutesADay\":360"))

        // bob is refused both reading and changing these settings.
        assertEquals(403, call("GET", settings, "bob").status)
        assertEquals(403, call("PUT", settings, "bob", """{"hoursADay":7}""").status)
        // Restores 8 hours on days 1 to 5 for later tests.
        assertEquals(200, call("PUT", settings, "root", """{"hoursADay":8,"workDay":[1,2,3,4,5]}""").status)
    }

    @Test
    fun `global work item types are listed, created, changed and deleted`() {
        val types = "$settings/worktype"
        assertTrue(call("GET", types, "root").body.contains("\"name\":\"Documentation\""))

        val created = call("POST", types, "root", """{"name":"Review"}""")
        assertEquals(201, created.status)
        // The new type's address comes from Location. Only the path is kept for the calls that
        // follow.
        val path = java.net.URI(created.location!!).path
        assertTrue(call("GET", path, "root").body.contains("\"name\":\"Review\""))

        assertEquals(200, call("PUT", path, "root", """{"autoAttached":true}""").status)
        assertTrue(call("GET", path, "root").body.contains("\"autoAttached\":true"))

        assertEquals(200, call("DELETE", path, "root").status)
        assertEquals(404, call("GET", path, "root").status)
        // An id that names no type also answers 404.
        assertEquals(404, call("GET", "$types/0-999", "root").status)
    }
}
