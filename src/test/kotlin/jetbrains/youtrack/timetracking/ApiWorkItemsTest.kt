/*
 * Drives DEMO's time tracking settings, work item, draft and period field routes end to end, and
 * calls entities and security services directly inside user sessions. Before each test
 * timeTrackingOn enables tracking and points estimate and timeSpent at DEMO's Estimation and Spent
 * time fields, whose ids field() looks up. Tests make their own items on one fixed day through
 * workItem() and delete them before they end. Spent time checks compare against totals read at the
 * start of the test, not against fixed numbers. Ids are scraped from raw JSON by regexes that
 * depend on the order of fields in the response.
 */
package jetbrains.youtrack.timetracking

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.TestHost.call
import jetbrains.youtrack.timetracking.TestHost.spentTime
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdWorkItemDraft
import jetbrains.youtrack.timetracking.plugin.IssueWorkItemDraftSecurityService
import jetbrains.youtrack.timetracking.plugin.IssueWorkItemSecurityService
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import kotlinx.dnq.query.toList

class ApiWorkItemsTest {
    private val settings = "/api/admin/projects/DEMO/timeTrackingSettings"
    private val day = 1796601600000L // 2026-12-07, midnight UTC

    /**
     * Takes the first id in the JSON; !! fails the test when the body has none, as in an error
     * response.
     */
    private fun id(json: String) = Regex("\"id\":\"([^\"]+)\"").find(json)!!.groupValues[1]

    /** The id of DEMO's project field [name]. */
    private fun field(name: String): String {
        val json = call("GET", "/api/admin/projects/DEMO?fields=customFields(id,field(name))", "root").body
        // The regex needs id before field and the CustomField $type marker; name goes into the
        // pattern unescaped, so it must hold no regex metacharacters.
        return Regex("\"id\":\"([^\"]+)\",\"field\":\\{\"\\\$type\":\"CustomField\",\"name\":\"$name\"").find(json)!!.groupValues[1]
    }

    /**
     * Looks up a global work item type id by its exact name.
     */
    private fun typeId(name: String) = Regex("\"id\":\"([^\"]+)\",\"name\":\"$name\"")
        .find(call("GET", "/api/admin/timeTrackingSettings/workItemTypes?fields=id,name", "root").body)!!.groupValues[1]

    /**
     * Returns the whole response, not just the id, so callers can check the status or the error
     * message.
     */
    private fun workItem(issue: String, body: String, user: String = "jane") =
        call("POST", "/api/issues/$issue/timeTracking/workItems?fields=id", user, body)

    @BeforeEach
    fun timeTrackingOn() {
        // This /api route takes the two period fields by id under estimate and timeSpent, unlike
        // the /rest route in the other test files, which takes names.
        call("POST", settings, "root", """{"enabled":true,"estimate":{"id":"${field("Estimation")}"},"timeSpent":{"id":"${field("Spent time")}"}}""")
    }

    @Test
    fun `project settings take two period fields, refuse one field for both, attach types and attributes`() {
        val fields = "$settings?fields=enabled,estimate(field(name)),timeSpent(field(name)),workItemTypes(name),attributes(name)"
        val json = call("GET", fields, "root").body
        assertTrue(json.contains(""""enabled":true,"estimate":{"${'$'}type":"ProjectCustomField","field":{"${'$'}type":"CustomField","name":"Estimation"}}"""), json)
        assertTrue(json.contains(""""timeSpent":{"${'$'}type":"ProjectCustomField","field":{"${'$'}type":"CustomField","name":"Spent time"}}"""), json)
        // Pointing estimate at the field already used for spent time is a 400.
        val same = call("POST", settings, "root", """{"estimate":{"id":"${field("Spent time")}"}}""")
        assertEquals(400, same.status)
        assertTrue(same.body.contains("cannot be the same field"), same.body)
        // bob may not change project settings.
        assertEquals(403, call("POST", settings, "bob", """{"enabled":false}""").status)

        // A global type is created, attached to DEMO, detached and then deleted globally;
        // detaching alone leaves the type defined.
        val review = id(call("POST", "/api/admin/timeTrackingSettings/workItemTypes?fields=id", "root", """{"name":"Pairing"}""").body)
        call("POST", "$settings/workItemTypes", "root", """{"id":"$review"}""")
        assertTrue(call("GET", fields, "root").body.contains("Pairing"))
        call("DELETE", "$settings/workItemTypes/$review", "root")
        assertFalse(call("GET", fields, "root").body.contains("Pairing"))
        call("DELETE", "/api/admin/timeTrackingSettings/workItemTypes/$review", "root")

        val overtime = id(call("POST", "/api/admin/timeTrackingSettings/attributePrototypes?fields=id", "root", """{"name":"Overtime","values":[{"name":"Yes"}]}""").body)
        call("POST", "$settings/attributes", "root", """{"prototype":{"id":"$overtime"}}""")
        // An attached attribute is listed under its prototype's name.
        assertTrue(call("GET", fields, "root").body.contains("""{"${'$'}type":"WorkItemProjectAttribute","name":"Overtime"}"""))
    }

    @Test
    fun `a work item is created, listed, changed, given an attribute value and deleted`() {
        // The duration is sent as text for the server to parse; the read below shows 1h 30m stored
        // as 90 minutes.
        val item = id(workItem("DEMO-3", """{"duration":{"presentation":"1h 30m"},"date":$day,"text":"fixed the build","type":{"id":"${typeId("Development")}"}}""").body)
        val items = "/api/issues/DEMO-3/timeTracking/workItems"
        assertTrue(call("GET", "$items?fields=id,duration(minutes,presentation),author(login),type(name),text,date", "jane").body.contains(
            """"duration":{"${'$'}type":"DurationValue","minutes":90,"presentation":"1h 30m"},"author":{"${'$'}type":"User","login":"jane"},"type":{"${'$'}type":"WorkItemType","name":"Development"},"text":"fixed the build","date":$day"""))
        // A partial update through the item's own path changes only the duration, to 120 minutes.
        assertTrue(call("POST", "$items/$item?fields=duration(minutes)", "jane", """{"duration":{"minutes":120}}""").body.contains(""""minutes":120"""))
        // jane may not hand her item to another author: 403.
        assertEquals(403, call("POST", "$items/$item", "jane", """{"author":{"login":"bob"}}""").status)
        // A new creator in the body is not applied and is not an error: the response still names
        // jane.
        assertTrue(call("POST", "$items/$item?fields=creator(login)", "jane", """{"creator":{"login":"bob"}}""").body.contains(""""login":"jane""""))

        // The value is chosen by name, Yes being one of the two values of the prototype attached
        // as the attribute.
        val prototype = id(call("POST", "/api/admin/timeTrackingSettings/attributePrototypes?fields=id", "root", """{"name":"Invoiced","values":[{"name":"Yes"},{"name":"No"}]}""").body)
        val attribute = id(call("POST", "$settings/attributes?fields=id", "root", """{"prototype":{"id":"$prototype"}}""").body)
        val billable = call("POST", "$items/$item?fields=attributes(name,value(name))", "jane", """{"attributes":[{"id":"$attribute","value":{"name":"Yes"}}]}""").body
        assertTrue(billable.contains(""""name":"Invoiced","value":{"${'$'}type":"WorkItemAttributeValue","name":"Yes"}"""), billable)
        call("DELETE", "$settings/attributes/$attribute", "root")

        // bob may not delete jane's item; jane, its author, may, and the id then disappears from
        // the list.
        assertEquals(403, call("DELETE", "$items/$item", "bob").status)
        assertEquals(200, call("DELETE", "$items/$item", "jane").status)
        assertFalse(call("GET", "$items?fields=id", "jane").body.contains(item))
    }

    @Test
    fun `spent time is the sum of the issue's work items and its subtasks' spent time, a moved item counts where it goes`() {
        // Baselines, because the seeded issues may already hold spent time.
        val before1 = spentTime("DEMO-1")
        val before2 = spentTime("DEMO-2")
        val own = id(workItem("DEMO-1", """{"duration":{"minutes":60},"date":$day}""").body)
        val sub = id(workItem("DEMO-2", """{"duration":{"minutes":30},"date":$day}""").body)
        assertEquals(before2 + 30, spentTime("DEMO-2"))
        // DEMO-1 rises by 90: its own 60 plus the 30 on DEMO-2, its subtask.
        assertEquals(before1 + 90, spentTime("DEMO-1"))
        call("POST", "/api/issues/DEMO-2/timeTracking/workItems/$sub", "jane", """{"duration":{"minutes":45}}""")
        // Raising the subtask item from 30 to 45 lifts the parent by 15, to 105 over its baseline.
        assertEquals(before1 + 105, spentTime("DEMO-1"))
        val before3 = spentTime("DEMO-3")
        // Setting issue on the entity moves the item: DEMO-1 keeps only the subtask's 45, and
        // DEMO-3 gains 60.
        asUser("jane") { XdIssueWorkItem.findById(own)!!.issue = XdIssue.findByIdReadable("DEMO-3")!! }
        assertEquals(before1 + 45, spentTime("DEMO-1"))
        assertEquals(before3 + 60, spentTime("DEMO-3"))
        call("DELETE", "/api/issues/DEMO-2/timeTracking/workItems/$sub", "jane")
        call("DELETE", "/api/issues/DEMO-3/timeTracking/workItems/$own", "jane")
        // Once both items are deleted, all three totals are back at their baselines.
        assertEquals(before3, spentTime("DEMO-3"))
        assertEquals(before2, spentTime("DEMO-2"))
        assertEquals(before1, spentTime("DEMO-1"))
    }

    @Test
    fun `period fields read in the reader's format, and spent time is not set by hand`() {
        val estimation = "/api/issues/DEMO-3/customFields/${field("Estimation")}?fields=value(minutes,presentation)"
        // 1d is read as 480 minutes, so a work day here is eight hours.
        assertTrue(call("POST", estimation, "jane", """{"value":{"presentation":"1d"}}""").body.contains(""""minutes":480,"presentation":"1d""""))
        // The profile format changes only how the same 480 minutes are shown to jane: 8h.
        call("POST", "/api/users/me/profiles/timetracking", "jane", """{"periodFormat":{"id":"HOURS_MINUTES"}}""")
        assertTrue(call("GET", estimation, "jane").body.contains(""""presentation":"8h""""))
        call("POST", "/api/users/me/profiles/timetracking", "jane", """{"periodFormat":{"id":"FULL"}}""")
        // Minutes and a presentation that disagree, 60 against 2h, are a 400.
        assertEquals(400, call("POST", estimation, "jane", """{"value":{"minutes":60,"presentation":"2h"}}""").status)
        assertEquals(403, call("POST", estimation, "bob", """{"value":{"minutes":60}}""").status)
        // Clearing the estimate leaves DEMO-3 as it was found.
        call("POST", estimation, "jane", """{"value":null}""")

        // Spent time is computed from work items, so setting it by hand is a 400 that says so.
        val spent = call("POST", "/api/issues/DEMO-3/customFields/${field("Spent time")}", "jane", """{"value":{"presentation":"3h"}}""")
        assertEquals(400, spent.status)
        assertTrue(spent.body.contains("calculated automatically"), spent.body)
    }

    @Test
    fun `the issue's route sets a period field named in its customFields, and refuses what the field refuses`() {
        // Sets one field by name through the issue's update route, typed as
        // PeriodIssueCustomField, and reads back its minutes.
        fun set(name: String, value: String) = call("POST", "/api/issues/DEMO-3?fields=customFields(name,value(minutes))", "jane",
            """{"customFields":[{"name":"$name","${'$'}type":"PeriodIssueCustomField","value":$value}]}""")
        val json = set("Estimation", """{"presentation":"3h"}""").body
        // 3h is 180 minutes.
        assertTrue(json.contains(""""name":"Estimation","value":{"${'$'}type":"PeriodValue","minutes":180}"""), json)
        // The issue route refuses spent time the same way the field route does.
        assertEquals(400, set("Spent time", """{"presentation":"3h"}""").status)
        set("Estimation", "null")
    }

    @Test
    fun `work items need a duration, a type of the project, the right to create them and time tracking on`() {
        // Zero minutes counts as an empty duration and is a 400.
        val zero = workItem("DEMO-3", """{"duration":{"minutes":0},"date":$day}""")
        assertEquals(400, zero.status)
        assertTrue(zero.body.contains("duration cannot be empty"), zero.body)
        // A global type that is not attached to DEMO is refused; only the message is checked here,
        // not the status.
        val other = id(call("POST", "/api/admin/timeTrackingSettings/workItemTypes?fields=id", "root", """{"name":"Travel"}""").body)
        assertTrue(workItem("DEMO-3", """{"duration":{"minutes":5},"date":$day,"type":{"id":"$other"}}""").body.contains("not used in the project"))
        call("DELETE", "/api/admin/timeTrackingSettings/workItemTypes/$other", "root")
        assertEquals(403, workItem("DEMO-3", """{"duration":{"minutes":5},"date":$day}""", "bob").status)
        // Once tracking is off, even jane's valid item is a 403; the next test's setup turns
        // tracking back on.
        call("POST", settings, "root", """{"enabled":false}""")
        assertEquals(403, workItem("DEMO-3", """{"duration":{"minutes":5},"date":$day}""").status)

        // Outside the routes, an entity whose date is one hour (3600000 ms) after midnight fails
        // validation at flush, with a message about the start of a day.
        val message = assertThrows<ConstraintsValidationException> {
            asUser("jane") {
                XdIssueWorkItem.new(XdIssue.findByIdReadable("DEMO-3")!!, XdUser.findUser("jane")!!, day) { duration = 5; _date = day + 3600_000 }
                flush()
            }
        }.message!!
        assertTrue(message.contains("start of a day"), message)
    }

    @Test
    fun `an issue keeps one draft of the user, which becomes a work item and the template`() {
        val draft = "/api/issues/DEMO-3/timeTracking/draftWorkItem?fields=id,text"
        call("POST", draft, "jane", """{"text":"first"}""")
        // Posting again replaces the user's draft on the issue instead of adding a second one, as
        // the listing below checks.
        val second = id(call("POST", draft, "jane", """{"text":"reviewing"}""").body)
        // bob may not keep a draft on this issue.
        assertEquals(403, call("POST", draft, "bob", """{"text":"mine"}""").status)
        val drafts = call("GET", "/api/users/me/draftWorkItems?fields=id,text", "jane").body
        assertTrue(drafts.contains(""""id":"$second","text":"reviewing"""") && !drafts.contains("first"), drafts)

        // With draftId the text comes from the draft and the duration from the body; afterwards
        // the draft is gone and the issue's template holds the 25 minutes.
        val made = call("POST", "/api/issues/DEMO-3/timeTracking/workItems?draftId=$second&fields=id,text,duration(minutes)", "jane", """{"duration":{"minutes":25}}""").body
        assertTrue(made.contains(""""text":"reviewing","duration":{"${'$'}type":"DurationValue","minutes":25}"""), made)
        assertFalse(call("GET", "/api/users/me/draftWorkItems?fields=id", "jane").body.contains(second))
        assertTrue(call("GET", "/api/issues/DEMO-3/timeTracking?fields=workItemTemplate(duration(minutes))", "jane").body.contains(""""minutes":25"""))
        call("DELETE", "/api/issues/DEMO-3/timeTracking/workItems/${id(made)}", "jane")
    }

    @Test
    fun `authors read and update their own items, others need the permission, drafts are their creator's`() {
        // root makes both the item and a draft, so jane can be checked as a user who is not their
        // author.
        val item = id(workItem("DEMO-3", """{"duration":{"minutes":10},"date":$day}""", "root").body)
        call("POST", "/api/issues/DEMO-3/timeTracking/draftWorkItem", "root", """{"text":"root's draft"}""")
        asUser("jane") {
            val workItem = XdIssueWorkItem.findById(item)!!
            val jane = XdUser.findUser("jane")!!
            val bob = XdUser.findUser("bob")!!
            val service = IssueWorkItemSecurityService()
            // jane may read root's item but not update it, while bob may not even read it.
            assertTrue(service.isAccessible(workItem, Operation.READ, jane))
            assertFalse(service.isAccessible(workItem, Operation.UPDATE, jane))
            assertFalse(service.isAccessible(workItem, Operation.READ, bob))
            // Once jane is the author, she may update the item.
            workItem.author = jane
            assertTrue(service.isAccessible(workItem, Operation.UPDATE, jane))
            val draft = XdWorkItemDraft.all().toList().first { it.creator.login == "root" }
            // Of these two users, only the draft's creator, root, may read it.
            assertFalse(IssueWorkItemDraftSecurityService().isAccessible(draft, Operation.READ, jane))
            assertTrue(IssueWorkItemDraftSecurityService().isAccessible(draft, Operation.READ, XdUser.findUser("root")!!))
            draft.delete()
            workItem.delete()
        }
    }
}
