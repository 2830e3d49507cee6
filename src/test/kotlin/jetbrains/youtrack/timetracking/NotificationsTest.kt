/*
 * Checks the mail that work item changes trigger by reading files from a per-login directory,
 * named by the mailbox system property. Mail counts are taken before the item is posted, so only
 * new files are read. Files are sorted by name, and last() is taken as the newest mail.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.timetracking.TestHost.call
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.File

class NotificationsTest {
    private val items = "/api/issues/DEMO-2/timeTracking/workItems"

    /**
     * listFiles gives null for a missing directory, which is read here as an empty mailbox.
     */
    private fun mailbox(login: String) = (File(System.getProperty("mailbox"), login).listFiles() ?: emptyArray()).sortedBy { it.name }

    /**
     * Finds a global work type's id by its name. This relies on id coming just before name in each
     * object.
     */
    private fun typeId(name: String) = Regex("\"id\":\"([^\"]+)\",\"name\":\"$name\"")
        .find(call("GET", "/api/admin/timeTrackingSettings/workItemTypes?fields=id,name", "root").body)!!.groupValues[1]

    @Test
    fun `a work item of jane's is mailed to root, whose rule asks for time tracking, not to bob nor to jane`() {
        call("PUT", "/rest/admin/project/DEMO/timetracking", "root", """{"enabled":true}""")
        val before = listOf("root", "bob", "jane").associateWith { mailbox(it).size }
        val body = """{"duration":{"minutes":90},"date":1796601600000,"text":"fixed the build","type":{"id":"${typeId("Testing")}"}}"""
        val item = Regex("\"id\":\"([^\"]+)\"").find(call("POST", "$items?fields=id", "jane", body).body)!!.groupValues[1]
        try {
            // single() fails if the new item sent root no mail or more than one.
            val added = mailbox("root").drop(before.getValue("root")).single().readText()
            // The mail carries both a readable part and a JSON block. 90 minutes appear as 1h 30m
            // in each.
            listOf("DEMO-2", "jane", "1h 30m", "Testing", "7 Dec 2026", "fixed the build", "\"duration\" : \"1h 30m\"",
                "\"workType\" : \"Testing\"", "\"date\" : 1796601600000", "\"description\" : \"fixed the build\"")
                .forEach { assertTrue(added.contains(it), added) }
            assertEquals(before.getValue("bob"), mailbox("bob").size)
            assertEquals(before.getValue("jane"), mailbox("jane").size)

            assertEquals(200, call("POST", "$items/$item", "jane", """{"duration":{"minutes":120}}""").status)
            val changed = mailbox("root").last().readText()
            // The edit to 120 minutes must show up as 2h in both parts.
            assertTrue(changed.contains("Duration: 2h") && changed.contains("\"duration\" : \"2h\""), changed)

            // This item has no text and no type. The mail for its deletion must show Duration: 30m
            // and print no null for the absent fields.
            val bare = Regex("\"id\":\"([^\"]+)\"").find(call("POST", "$items?fields=id", "jane", """{"duration":{"minutes":30},"date":1796601600000}""").body)!!.groupValues[1]
            call("DELETE", "$items/$bare", "root")
            val plain = mailbox("root").last().readText()
            assertTrue(plain.contains("Duration: 30m"), plain)
            assertFalse(plain.contains("null"), plain)
        } finally {
            // Runs even on failure, so the item does not add to DEMO-2's spent time in later
            // tests.
            call("DELETE", "$items/$item", "root")
        }
    }
}
