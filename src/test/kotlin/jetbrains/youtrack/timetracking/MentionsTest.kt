/*
 * Checks that work item texts record the issues, articles and users they mention. Items are
 * created on DEMO-2 as jane through the HTTP API, and the mention is then read back through the
 * target's mentionedIn field or activity list. The mention finder is also called directly inside a
 * transaction. Login and short-name renames must rewrite stored texts, and each rename is reverted
 * so later tests still find bob and DEMO.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.persistent.mention.Mentions
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.TestHost.call
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class MentionsTest {
    private val items = "/api/issues/DEMO-2/timeTracking/workItems"
    private val mentionedIn = "fields=mentionedIn(issue(idReadable),entity(id))"

    /**
     * Posts a 30-minute item as jane and pulls the new id out of the response with a regex. The !!
     * throws if the body carries no id.
     */
    private fun add(text: String) =
        Regex("\"id\":\"([^\"]+)\"").find(call("POST", "$items?fields=id", "jane", """{"duration":{"minutes":30},"date":1796601600000,"text":"$text"}""").body)!!.groupValues[1]

    private fun text(item: String) = call("GET", "$items/$item?fields=text", "root").body

    /**
     * Delegates to withWorkItem, so the item is deleted as root even when an assertion inside
     * block fails.
     */
    private fun <T> withItem(text: String, block: (String) -> T): T = TestHost.withWorkItem(items, { add(text) }, block)

    @BeforeEach
    fun timeTrackingOn() {
        // Uses the older /rest admin path to switch tracking on before every test, since items are
        // posted to DEMO-2 through /api.
        call("PUT", "/rest/admin/project/DEMO/timetracking", "root", """{"enabled":true}""")
    }

    @Test
    fun `an issue and an article mentioned in a work item list it until its text or the item goes`() {
        withItem("see DEMO-1 and DEMO-A-1, ask @bob") { item ->
            val issue = call("GET", "/api/issues/DEMO-1?$mentionedIn", "jane").body
            // The expected fragment fixes the key order, issue before entity and $type first, so a
            // serializer that reorders fields fails this check.
            assertTrue(issue.contains(""""issue":{"${'$'}type":"Issue","idReadable":"DEMO-2"},"entity":{"${'$'}type":"IssueWorkItem","id":"$item"}"""), issue)
            assertTrue(call("GET", "/api/articles/DEMO-A-1?$mentionedIn", "jane").body.contains(item))
            val activity = call("GET", "/api/issues/DEMO-1/activities?categories=IssueMentionedInWorkItemCategory&fields=added(id)", "jane").body
            assertTrue(activity.contains("""{"${'$'}type":"IssueMentionedActivityItem","added":[{"${'$'}type":"MentioningEntity","id":"$item"}]}"""), activity)
            // Replacing the text with one that mentions nothing must drop both the issue link and
            // the article link, as checked next.
            assertEquals(200, call("POST", "$items/$item", "jane", """{"text":"done"}""").status)
            assertFalse(call("GET", "/api/issues/DEMO-1?$mentionedIn", "jane").body.contains(item))
            assertFalse(call("GET", "/api/articles/DEMO-A-1?$mentionedIn", "jane").body.contains(item))
        }
        // This item is created outside withItem, and the explicit DELETE below must also clear
        // DEMO-3's mention.
        val item = add("like DEMO-3")
        assertTrue(call("GET", "/api/issues/DEMO-3?$mentionedIn", "jane").body.contains(item))
        call("DELETE", "$items/$item", "jane")
        assertFalse(call("GET", "/api/issues/DEMO-3?$mentionedIn", "jane").body.contains(item))
        assertEquals(404, call("GET", "/api/articles/DEMO-A-9", "jane").status)
    }

    @Test
    fun `a text mentions known logins, issue ids and article ids only, as whole words`() = asUser("root") {
        // The null text is skipped. The mail address, the unknown login, the unknown project, the
        // missing issue DEMO-99 and xDEMO-3, which does not start a word, all yield nothing.
        val mentions = Mentions.find(listOf("mail jane@example.com, ask @bob and @nobody", null, "DEMO-1 DEMO-A-1 NOPE-5 DEMO-99 xDEMO-3"))
        assertEquals(listOf("bob"), mentions.users.map { it.login })
        assertEquals(listOf("DEMO-1"), mentions.issues.map { it.idReadable })
        assertEquals(listOf("DEMO-A-1"), mentions.articles.map { it.idReadable })
    }

    @Test
    fun `a new login or article id is written into the texts that mention it, by an administrator only`() = withItem("ask @bob about DEMO-A-1 (not @bobby)") { item ->
        assertEquals(403, call("POST", "/api/admin/users/bob", "jane", """{"login":"robert"}""").status)
        assertEquals(400, call("POST", "/api/admin/users/bob", "root", """{"login":"jane"}""").status)
        assertEquals(204, call("POST", "/api/admin/users/bob", "root", """{"login":"robert"}""").status)
        // @bobby stays as it is, because only the whole word @bob is rewritten.
        assertTrue(text(item).contains("ask @robert about DEMO-A-1 (not @bobby)"), text(item))
        // Renaming back restores @bob, which the short-name checks below expect.
        assertEquals(204, call("POST", "/api/admin/users/robert", "root", """{"login":"bob"}""").status)
        assertEquals(400, call("POST", "/api/admin/projects/DEMO/shortName", "root", """{"shortName":"no such"}""").status)
        // The article id follows the short name, so DEMO-A-1 becomes DEMX-A-1 and the issue is
        // reached as DEMX-2.
        assertEquals(204, call("POST", "/api/admin/projects/DEMO/shortName", "root", """{"shortName":"DEMX"}""").status)
        // The finally block renames the project back, so a failing assertion does not leave it as
        // DEMX for the other tests.
        try {
            assertTrue(call("GET", "/api/issues/DEMX-2/timeTracking/workItems/$item?fields=text", "root").body.contains("ask @bob about DEMX-A-1"))
        } finally {
            call("POST", "/api/admin/projects/DEMX/shortName", "root", """{"shortName":"DEMO"}""")
        }
        assertTrue(text(item).contains("ask @bob about DEMO-A-1"), text(item))
    }

    @Test
    fun `a project's new short name keeps its members' roles`() {
        // Roles must follow the renamed project: jane can still list work items and bob can still
        // read the issue.
        assertEquals(204, call("POST", "/api/admin/projects/DEMO/shortName", "root", """{"shortName":"DEMX"}""").status)
        try {
            assertEquals(200, call("GET", "/api/issues/DEMX-2/timeTracking/workItems", "jane").status)
            assertEquals(200, call("GET", "/api/issues/DEMX-2", "bob").status)
        } finally {
            call("POST", "/api/admin/projects/DEMX/shortName", "root", """{"shortName":"DEMO"}""")
        }
        // After the rename back, the original path answers again.
        assertEquals(200, call("GET", "$items?fields=id", "jane").status)
    }
}
