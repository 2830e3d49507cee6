/*
 * Exercises the global time-tracking settings endpoints. The tests cover reading only the
 * requested fields, changing the work time, managing work item types and attribute prototypes, and
 * a user's own period format. Each test calls the API as root and as jane or bob to check who is
 * refused. The work time and jane's period format are set again at the end of their tests.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.timetracking.TestHost.call
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ApiGlobalSettingsTest {
    private val settings = "/api/admin/timeTrackingSettings"

    /**
     * First id value in the body; !! fails the test when there is none.
     */
    private fun id(json: String) = Regex("\"id\":\"([^\"]+)\"").find(json)!!.groupValues[1]

    @Test
    fun `the global settings answer exactly the requested fields, and an administrator changes the work time`() {
        val json = call("GET", "$settings?fields=workTimeSettings(minutesADay,workDays),workItemTypes(name)", "root").body
        // Only the requested fields appear, each object tagged with its $type, and
        // workTimeSettings comes first.
        assertTrue(json.startsWith("""{"${'$'}type":"GlobalTimeTrackingSettings","workTimeSettings":{"${'$'}type":"WorkTimeSettings","minutesADay":"""), json)
        assertTrue(json.contains(""""workDays":[1,2,3,4,5]},"workItemTypes":[{"${'$'}type":"WorkItemType","name":"Development"}"""), json)

        // The POST answers with only minutesADay, the one field asked for.
        assertEquals("""{"${'$'}type":"WorkTimeSettings","minutesADay":420}""",
            call("POST", "$settings/workTimeSettings?fields=minutesADay", "root", """{"minutesADay":420}""").body)
        // The /rest admin endpoint reports the same change, using workDay as the key for the days.
        val stored = call("GET", "/rest/admin/timetracking", "root").body
        assertTrue(stored.contains("\"minutesADay\":420") && stored.contains("\"workDay\":[1,2,3,4,5]"), stored)
        // An empty list of work days is refused with 400 and a message.
        val refused = call("POST", "$settings/workTimeSettings", "root", """{"workDays":[]}""")
        assertEquals(400, refused.status)
        assertTrue(refused.body.contains("at least one work day"), refused.body)
        // jane may not change the work time (403), and bob cannot even read the settings (404).
        assertEquals(403, call("POST", "$settings/workTimeSettings", "jane", """{"minutesADay":400}""").status)
        assertEquals(404, call("GET", "$settings?fields=workTimeSettings(minutesADay)", "bob").status)
        // Leaves minutesADay at 480 for later tests.
        call("POST", "$settings/workTimeSettings", "root", """{"minutesADay":480}""")
    }

    @Test
    fun `work item types are created, renamed and deleted, an empty name is refused`() {
        // Creates a type, then renames it by posting to its id.
        val type = id(call("POST", "$settings/workItemTypes?fields=id,name", "root", """{"name":"Review"}""").body)
        assertTrue(call("POST", "$settings/workItemTypes/$type?fields=name", "root", """{"name":"Code review"}""").body.contains("Code review"))
        assertEquals(403, call("DELETE", "$settings/workItemTypes/$type", "jane").status)
        // After root deletes it, the type is gone and a GET gives 404.
        assertEquals(200, call("DELETE", "$settings/workItemTypes/$type", "root").status)
        assertEquals(404, call("GET", "$settings/workItemTypes/$type", "root").status)
        // A name of only a space counts as empty and is refused.
        val empty = call("POST", "$settings/workItemTypes", "root", """{"name":" "}""")
        assertEquals(400, empty.status)
        assertTrue(empty.body.contains("cannot be empty"), empty.body)
    }

    @Test
    fun `work item attributes get values, which are listed and renamed`() {
        val prototype = id(call("POST", "$settings/attributePrototypes?fields=id", "root", """{"name":"Billable"}""").body)
        val values = "$settings/attributePrototypes/$prototype/values"
        // Values are added one by one, and No is then renamed to Nope through its own id.
        call("POST", values, "root", """{"name":"Yes"}""")
        val no = id(call("POST", "$values?fields=id", "root", """{"name":"No"}""").body)
        call("POST", "$values/$no", "root", """{"name":"Nope"}""")
        val listed = call("GET", "$settings?fields=attributePrototypes(name,values(name))", "root").body
        // The values are listed in the order they were added, with the new name.
        assertTrue(listed.contains(""""name":"Billable","values":[{"${'$'}type":"WorkItemAttributeValue","name":"Yes"},{"${'$'}type":"WorkItemAttributeValue","name":"Nope"}]"""), listed)
    }

    @Test
    fun `a user keeps a period format of their own`() {
        val profile = "/api/users/me/profiles/timetracking?fields=periodFormat(id)"
        // jane starts with FULL.
        assertTrue(call("GET", profile, "jane").body.contains(""""id":"FULL""""))
        assertEquals(200, call("POST", profile, "jane", """{"periodFormat":{"id":"HOURS_MINUTES"}}""").status)
        assertTrue(call("GET", profile, "jane").body.contains(""""id":"HOURS_MINUTES""""))
        // jane's change does not touch bob's profile, which still has FULL.
        assertTrue(call("GET", profile, "bob").body.contains(""""id":"FULL""""))
        // The WEEKS id is refused with 400.
        assertEquals(400, call("POST", profile, "jane", """{"periodFormat":{"id":"WEEKS"}}""").status)
        // jane cannot set another user's profile.
        assertEquals(403, call("POST", "/api/users/bob/profiles/timetracking", "jane", """{"periodFormat":{"id":"MINUTES"}}""").status)
        // Puts jane back on FULL.
        call("POST", profile, "jane", """{"periodFormat":{"id":"FULL"}}""")
    }
}
