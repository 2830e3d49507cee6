/*
 * Checks that changes to work items appear in the issue's activity stream, split into categories,
 * and only for users who may read work items or own the item. Most tests go through `withItem`,
 * which hands TestHost.withWorkItem the items URL and `workItem` as the way to create jane's
 * 90-minute Testing item, then runs the block with its id. Other tests reach into the event layer:
 * category beans matching stored issue events, a proxy event's access checks, and the DTO captured
 * when an item is removed. Activity JSON is matched by exact substrings, so the order of the
 * `fields` query and the `$type` markers matter.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.issueEvents
import jetbrains.youtrack.spring.runtime.ServiceLocator
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.TestHost.call
import jetbrains.youtrack.timetracking.event.RemovedWorkItemEventHandlerImpl
import jetbrains.youtrack.timetracking.event.WorkItemProxyEvent
import jetbrains.youtrack.timetracking.event.workItemCategory
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

class IssueActivitiesTest {
    /**
     * Epoch milliseconds; the date-change test adds 86_400_000, one day, to it.
     */
    private val day = 1796601600000L // 2026-12-07, midnight UTC
    /**
     * All seven work item categories, joined by commas into the query; the default for
     * `activities`.
     */
    private val categories = "WorkItemCategory,WorkItemDurationCategory,WorkItemTypeCategory,WorkItemDescriptionCategory," +
        "WorkItemDateCategory,WorkItemAuthorCategory,WorkItemAttributeCategory"
    /**
     * Sub-fields asked of added and removed values, covering ids, duration minutes, type names and
     * user logins alike.
     */
    private val values = "id,minutes,name,login"
    private val items = "/api/issues/DEMO-2/timeTracking/workItems"

    /**
     * Takes the first "id" in the JSON, which for a single created entity is its own id.
     */
    private fun id(json: String) = Regex("\"id\":\"([^\"]+)\"").find(json)!!.groupValues[1]

    /**
     * Asks for the author's login and for added and removed values, the added ones with a duration
     * too.
     */
    private fun activities(issue: String, user: String, asked: String = categories) =
        call("GET", "/api/issues/$issue/activities?categories=$asked&fields=\$type,author(login),added($values,duration(minutes)),removed($values)", user).body

    /**
     * Finds a work item type's id by exact name; relies on id coming right before name, the order
     * asked for.
     */
    private fun typeId(name: String) = Regex("\"id\":\"([^\"]+)\",\"name\":\"$name\"")
        .find(call("GET", "/api/admin/timeTrackingSettings/workItemTypes?fields=id,name", "root").body)!!.groupValues[1]

    /**
     * Creates a 90-minute Testing item on DEMO-2 as jane, dated `day`, and returns its id.
     */
    private fun workItem() = id(call("POST", "$items?fields=id", "jane", """{"duration":{"minutes":90},"date":$day,"text":"fixed","type":{"id":"${typeId("Testing")}"}}""").body)

    private fun <T> withItem(block: (String) -> T): T = TestHost.withWorkItem(items, ::workItem, block)

    @BeforeEach
    fun timeTrackingOn() {
        call("PUT", "/rest/admin/project/DEMO/timetracking", "root", """{"enabled":true}""")
    }

    @Test
    fun `a new work item shows as added by its author, not to a user who may not read work items`() = withItem { item ->
        val jane = activities("DEMO-2", "jane")
        // An addition lists the new item under added and an empty removed list.
        assertTrue(jane.contains("""{"${'$'}type":"WorkItemActivityItem","author":{"${'$'}type":"User","login":"jane"},"added":[{"${'$'}type":"IssueWorkItem","id":"$item","duration":{"${'$'}type":"DurationValue","minutes":90}}],"removed":[]}"""), jane)
        // bob is not shown the item at all.
        assertFalse(activities("DEMO-2", "bob").contains(item))
        // An unknown issue answers 404.
        assertEquals(404, call("GET", "/api/issues/DEMO-99/activities", "jane").status)
    }

    @Test
    fun `each change of a work item adds an item of its category with the old and the new value`(): Unit = withItem { item ->
        val prototype = id(call("POST", "/api/admin/timeTrackingSettings/attributePrototypes?fields=id", "root", """{"name":"Chargeable","values":[{"name":"Yes"},{"name":"No"}]}""").body)
        val attribute = id(call("POST", "/api/admin/projects/DEMO/timeTrackingSettings/attributes?fields=id", "root", """{"prototype":{"id":"$prototype"}}""").body)
        // Each change must answer 200; the author and attribute changes are made as root, so those
        // activity items carry root as author.
        fun change(user: String, body: String) = assertEquals(200, call("POST", "$items/$item", user, body).status)
        change("jane", """{"duration":{"minutes":120}}""")
        change("jane", """{"type":{"id":"${typeId("Development")}"}}""")
        change("jane", """{"text":"fixed the build"}""")
        change("jane", """{"date":${day + 86_400_000}}""")
        change("root", """{"author":{"login":"bob"}}""")
        change("root", """{"attributes":[{"id":"$attribute","value":{"name":"Yes"}}]}""")
        // root reads the whole stream with all seven categories.
        val json = activities("DEMO-2", "root")
        fun item(type: String, author: String, added: String, removed: String) =
            """{"${'$'}type":"$type","author":{"${'$'}type":"User","login":"$author"},"added":$added,"removed":$removed}"""
        // The duration value's id is its minutes, so each number fills both slots, e.g. 120 gives
        // id "120" and minutes 120.
        val duration = """{"${'$'}type":"DurationValue","id":"%d","minutes":%d}"""
        val type = """[{"${'$'}type":"WorkItemType","id":"%s","name":"%s"}]"""
        listOf(
            item("WorkItemDurationActivityItem", "jane", duration.format(120, 120), duration.format(90, 90)),
            item("WorkItemTypeActivityItem", "jane", type.format(typeId("Development"), "Development"), type.format(typeId("Testing"), "Testing")),
            item("WorkItemDescriptionActivityItem", "jane", "\"fixed the build\"", "\"fixed\""),
            item("SimpleValueActivityItem", "jane", "${day + 86_400_000}", "$day"),
            item("WorkItemAuthorActivityItem", "root", """{"${'$'}type":"User","id":"${userId("bob")}","login":"bob"}""", """{"${'$'}type":"User","id":"${userId("jane")}","login":"jane"}"""),
        ).forEach { assertTrue(json.contains(it), "$it in $json") }
        // The attribute item is checked only up to its value's id, which is not known beforehand.
        assertTrue(json.contains("""{"${'$'}type":"WorkItemAttributeActivityItem","author":{"${'$'}type":"User","login":"root"},"added":[{"${'$'}type":"WorkItemAttributeValue","id":""""), json)

        // The id of the "Yes" value, taken from the first match in the activity JSON.
        val yes = Regex("\"id\":\"([^\"]+)\",\"name\":\"Yes\"").find(json)!!.groupValues[1]
        call("DELETE", "/api/admin/timeTrackingSettings/attributePrototypes/$prototype/values/$yes", "root")
        // Once the value is deleted, attribute activity no longer mentions it.
        assertFalse(activities("DEMO-2", "root", "WorkItemAttributeCategory").contains(yes))
        // Cleanup detaches the attribute from DEMO before deleting its prototype.
        call("DELETE", "/api/admin/projects/DEMO/timeTrackingSettings/attributes/$attribute", "root")
        call("DELETE", "/api/admin/timeTrackingSettings/attributePrototypes/$prototype", "root")
    }

    /**
     * Reads the user's id inside root's session, as entity lookups need one.
     */
    private fun userId(login: String) = asUser("root") { XdUser.findUser(login)!!.xdId }

    @Test
    fun `a deleted work item shows as removed`() {
        // Created outside `withItem` because the test deletes the item itself.
        val item = workItem()
        assertEquals(200, call("DELETE", "$items/$item", "jane").status)
        val json = activities("DEMO-2", "jane", "WorkItemCategory")
        assertTrue(json.contains(""""added":[],"removed":[{"${'$'}type":"IssueWorkItem","id":"$item"}]"""), json)
    }

    @Test
    fun `a work item of the data file shows as added`() {
        // DEMO-3's item comes from the data the host starts with, not from this test; it shows as
        // jane's 60-minute addition.
        val json = activities("DEMO-3", "jane", "WorkItemCategory")
        assertTrue(json.contains(""""login":"jane"},"added":[{"${'$'}type":"IssueWorkItem","id":""""), json)
        assertTrue(json.contains(""""duration":{"${'$'}type":"DurationValue","minutes":60}"""), json)
    }

    /**
     * Fetches a category bean by name and casts it to EventCategory.
     */
    private fun category(name: String) = ServiceLocator.getBean(name) as EventCategory

    @Test
    fun `a category takes the events of its member of work items only, the work item category their additions and removals`() =
        withItem { item ->
            call("POST", "$items/$item", "jane", """{"duration":{"minutes":100},"text":"other"}""")
            asUser("jane") {
                val events = issueEvents(XdIssue.findByIdReadable("DEMO-2")!!).filter { it.target.toIdString() == item }
                fun taking(name: String) = events.filter { category(name).match(it) }.map { it.memberName }
                // The work item category takes only the addition, whose member name is null, while
                // each member category takes only the event of its own member; type, attribute and
                // date were not changed, so their categories take none.
                assertEquals(listOf(null), taking("workItemCategory"))
                assertEquals(listOf("duration"), taking("workItemDurationCategory"))
                assertEquals(listOf("description"), taking("workItemDescriptionCategory"))
                assertEquals(emptyList<String?>(), taking("workItemTypeCategory") + taking("workItemAttributeCategory") + taking("workItemDateCategory"))
            }
        }

    @Test
    fun `a work item event may be seen by those who read work items in its project or own the item`() = withItem { item ->
        asUser("jane") {
            // The first event targeting the item is its addition.
            val event = issueEvents(XdIssue.findByIdReadable("DEMO-2")!!).first { it.target.toIdString() == item }
            val proxy = category("workItemCategory").createProxyEvent(event) as WorkItemProxyEvent
            assertTrue(proxy.isEnabled)
            assertTrue(proxy.isAccessible(XdUser.findUser("jane")))
            assertFalse(proxy.isAccessible(XdUser.findUser("bob")))
            // Making bob the author lets the same proxy grant him access, so ownership is checked
            // at call time, not when the proxy was made.
            XdIssueWorkItem.findById(item)!!.author = XdUser.findUser("bob")!!
            assertTrue(proxy.isAccessible(XdUser.findUser("bob")))
        }
    }

    @Test
    fun `a removed work item is described by its issue, ids, times and authors, for readers of work items`() {
        val item = workItem()
        // Collects every object the event producer hands to consumers during the delete.
        val removed = ArrayList<Any>()
        val consumer: (Any) -> Unit = { removed.add(it) }
        // The consumer is added to a global list, so the finally removes it even if the delete
        // throws.
        jetbrains.youtrack.event.persistent.EventProducerImpl.consumers.add(consumer)
        try {
            call("DELETE", "$items/$item", "root")
        } finally {
            jetbrains.youtrack.event.persistent.EventProducerImpl.consumers.remove(consumer)
        }
        // `single` fails unless the delete produced exactly one event, which must be the removal
        // DTO.
        val dto = removed.single() as RemovedWorkItemEventHandlerImpl.WorkItemRemovedDTO
        asUser("root") {
            val issue = XdIssue.findByIdReadable("DEMO-2")!!
            // Expects the issue, the item, the item's author jane and the deleting user root, in
            // that order.
            assertEquals(listOf(issue.entityId.toString(), item, XdUser.findUser("jane")!!.xdId, XdUser.findUser("root")!!.xdId),
                listOf(dto.issue.toString(), dto.target.toString(), dto.entityAuthor.toString(), dto.changeAuthor.toString()))
            // The item was created before the removal was stamped.
            assertTrue(dto.created <= dto.timestamp)
            assertEquals(workItemCategory, dto.getCategory())
            // jane may read work items in DEMO; bob may not.
            assertTrue(dto.isAccessible(XdUser.findUser("jane")!!, issue.project))
            assertFalse(dto.isAccessible(XdUser.findUser("bob")!!, issue.project))
        }
    }
}
