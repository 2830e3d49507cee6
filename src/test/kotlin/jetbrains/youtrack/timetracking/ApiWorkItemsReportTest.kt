/*
 * Tests the work item report route over three items that are created before each test and deleted
 * after it. Each test pulls ids out of the raw JSON with a regex and compares them as lists, so
 * the order of the response matters. threeItems turns time tracking on for DEMO, looks up the
 * Development type and creates one item on the first day and two on the next. deleteThem lists the
 * window through the report as root and deletes each listed item through its issue's route, which
 * also removes the items the import test adds.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.TestHost.call
import jetbrains.youtrack.timetracking.gaprest.WorkItemsFilterData
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The report of work items, over three items of its own on two days of 2001 that no other test uses. */
class ApiWorkItemsReportTest {
    private val dayA = 981158400000L // 2001-02-03, midnight UTC
    /**
     * 86400000 ms is 24 hours, so dayB is the next day, and items b and c fall on the window's
     * second day.
     */
    private val dayB = dayA + 86400000L
    /**
     * Both ends are inclusive days: the single-day query in the first test still finds the items
     * dated on its end day.
     */
    private val days = "startDate=2001-02-03&endDate=2001-02-04"
    /**
     * The ids of a, b and c in creation order, filled by threeItems.
     */
    private lateinit var items: List<String>

    /**
     * Collects the quoted value after every "id" key in document order, so any nested object with
     * an id would add entries; callers ask for fields=id only.
     */
    private fun ids(json: String) = Regex("\"id\":\"([^\"]+)\"").findAll(json).map { it.groupValues[1] }.toList()

    /**
     * Lists ids in the fixed two-day window with query appended, so an empty query leaves a
     * trailing & that the route still accepts.
     */
    private fun list(query: String, user: String = "root") = ids(call("GET", "/api/workItems?fields=id&$days&$query", user).body)

    /**
     * Creates one item on issue as user and returns its id; single() fails the test unless exactly
     * one id comes back.
     */
    private fun create(issue: String, user: String, body: String) =
        ids(call("POST", "/api/issues/$issue/timeTracking/workItems?fields=id", user, body).body).single()

    @BeforeEach
    fun threeItems() {
        // Creating work items is refused while tracking is off, so it is enabled with both period
        // fields before anything is made.
        call("PUT", "/rest/admin/project/DEMO/timetracking", "root", """{"enabled":true,"estimation":{"name":"Estimation"},"spentTime":{"name":"Spent time"}}""")
        // The type id is assigned by the server, so it is found by name; the regex needs id
        // directly before name, as fields=id,name returns them.
        val development = Regex("\"id\":\"([^\"]+)\",\"name\":\"Development\"")
            .find(call("GET", "/api/admin/timeTrackingSettings/workItemTypes?fields=id,name", "root").body)!!.groupValues[1]
        // a is on dayA with a type and a text holding a comma and quotes for the CSV test; b by
        // jane and c by root are on dayB and have no type.
        items = listOf(
            create("DEMO-1", "jane", """{"duration":{"minutes":60},"date":$dayA,"text":"set up, \"quoted\"","type":{"id":"$development"}}"""),
            create("DEMO-2", "jane", """{"duration":{"minutes":30},"date":$dayB}"""),
            create("DEMO-3", "root", """{"duration":{"minutes":15},"date":$dayB}"""))
    }

    @AfterEach
    fun deleteThem() {
        // The report route answers DELETE with 405, so each item is deleted through the route of
        // the issue it belongs to.
        call("GET", "/api/workItems?fields=id,issue(idReadable)&$days", "root").body.let { json ->
            Regex("\"id\":\"([^\"]+)\",\"issue\":\\{\"\\\$type\":\"Issue\",\"idReadable\":\"([^\"]+)\"").findAll(json)
                .forEach { call("DELETE", "/api/issues/${it.groupValues[2]}/timeTracking/workItems/${it.groupValues[1]}", "root") }
        }
    }

    @Test
    fun `the list is cut by author, group, day and type, turned around and paged`() {
        val (a, b, c) = items
        assertEquals(listOf(a, b, c), list(""))
        // c is root's, so only a and b match jane.
        assertEquals(listOf(a, b), list("author=jane"))
        // The group name is URL-encoded; c drops out because its author root is not in DEMO team.
        assertEquals(listOf(a, b), list("authorGroups=DEMO%20team"))
        // A window of the second day alone keeps b and c; list() cannot be used here because it
        // fixes the two-day window.
        assertEquals(listOf(b, c), ids(call("GET", "/api/workItems?fields=id&startDate=2001-02-04&endDate=2001-02-04", "root").body))
        assertEquals(listOf(a), list("workTypes=Development"))
        // b and c were created without a type.
        assertEquals(listOf(b, c), list("withoutWorkType=true"))
        assertEquals(listOf(c, b, a), list("sort=desc"))
        // Paging applies after sorting: from a, b, c, skipping one and taking one gives b.
        assertEquals(listOf(b), list("\$top=1&\$skip=1"))
        // An unknown type name is a 400 whose message repeats the name.
        val unknown = call("GET", "/api/workItems?workTypes=Sleeping", "root")
        assertEquals(400, unknown.status)
        assertTrue(unknown.body.contains("Sleeping"), unknown.body)
        // bob sees none of the three items, so the list is empty rather than an error.
        assertEquals(listOf<String>(), list("", "bob"))
    }

    @Test
    fun `a filter body answers what the parameters do, with at most 100 authors`() {
        // The same filter sent as a JSON body, with ISO day strings, must give the same ids as the
        // author query parameter.
        assertEquals(list("author=jane"), ids(call("POST", "/api/workItems?fields=id", "root",
            """{"authors":[{"login":"jane"}],"startDate":"2001-02-03","endDate":"2001-02-04"}""").body))
        // Millisecond timestamps in start and end also work: a window of dayB alone keeps b,
        // jane's second item.
        assertEquals(listOf(items[1]), ids(call("POST", "/api/workItems?fields=id", "root", """{"authors":[{"login":"jane"}],"start":$dayB,"end":$dayB}""").body))
        // 101 author entries is one over the limit, so the request is a 400.
        val many = List(101) { """{"login":"jane"}""" }.joinToString(",")
        assertEquals(400, call("POST", "/api/workItems", "root", """{"authors":[$many]}""").status)
    }

    @Test
    fun `one item is read here, not changed or deleted`() {
        assertTrue(call("GET", "/api/workItems/${items[0]}?fields=text", "root").body.contains("set up"))
        // The report route reads a single item, but answers 405 to POST and DELETE on it.
        assertEquals(405, call("POST", "/api/workItems/${items[0]}", "root", """{"text":"changed"}""").status)
        assertEquals(405, call("DELETE", "/api/workItems/${items[0]}", "root").status)
    }

    @Test
    fun `the export is a CSV with a row an item, naming the parent issue`() {
        // The filter is the body and text/csv is requested; the response is split into header and
        // item rows.
        val csv = call("POST", "/api/workItems/export", "root", """{"startDate":"2001-02-03","endDate":"2001-02-04"}""", "text/csv").body.lines()
        assertEquals("Creator,Author,Type,Date,Duration,Duration Presentation,Comment,Issue ID,Issue Summary,Parent ID", csv[0])
        // The comment is quoted because it contains a comma, and its inner quotes are doubled; the
        // empty Parent ID means DEMO-1 has no parent.
        assertEquals("Jane Doe,Jane Doe,Development,2001-02-03,60,1h,\"set up, \"\"quoted\"\"\",DEMO-1,Set up the build,", csv[1])
        // DEMO-2's row ends with its parent, DEMO-1.
        assertTrue(csv[2].endsWith(",DEMO-2,Fix the failing test,DEMO-1"), csv[2])
        // Asking for PDF is a 400 whose message says the format cannot be exported.
        val pdf = call("POST", "/api/workItems/export", "root", "{}", "application/pdf")
        assertEquals(400, pdf.status)
        assertTrue(pdf.body.contains("Don't know how to export"), pdf.body)
    }

    @Test
    fun `an import creates the items of every issue, or none where time tracking is off`() {
        // One array makes two items on DEMO-3, one for each day of the window, so the list grows
        // from three to five.
        val made = call("POST", "/api/workItems/import?fields=id,date", "jane",
            """[{"issue":{"id":"DEMO-3"},"duration":{"minutes":5},"date":$dayA,"text":"one"},{"issue":{"id":"DEMO-3"},"duration":{"minutes":6},"date":$dayB}]""")
        assertEquals(2, ids(made.body).size, made.body)
        assertEquals(5, list("").size)
        // While tracking is off, the import is a 403 and adds nothing, so the count is still five
        // once tracking is back on.
        call("PUT", "/rest/admin/project/DEMO/timetracking", "root", """{"enabled":false}""")
        assertEquals(403, call("POST", "/api/workItems/import", "root", """[{"issue":{"id":"DEMO-3"},"duration":{"minutes":5},"date":$dayA}]""").status)
        call("PUT", "/rest/admin/project/DEMO/timetracking", "root", """{"enabled":true}""")
        assertEquals(5, list("").size)
    }

    @Test
    fun `the filter data matches by creator group and by attribute value or its absence`() {
        // Creates a prototype with one value, attaches it to DEMO and sets Yes on item a only.
        val prototype = ids(call("POST", "/api/admin/timeTrackingSettings/attributePrototypes?fields=id", "root", """{"name":"Remote","values":[{"name":"Yes"}]}""").body)[0]
        val attribute = ids(call("POST", "/api/admin/projects/DEMO/timeTrackingSettings/attributes?fields=id", "root", """{"prototype":{"id":"$prototype"}}""").body)[0]
        call("POST", "/api/issues/DEMO-1/timeTracking/workItems/${items[0]}", "jane", """{"attributes":[{"id":"$attribute","value":{"name":"Yes"}}]}""")
        asUser("root") {
            val mine = items.map { XdIssueWorkItem.findById(it)!! }
            val remote = XdWorkItemAttributePrototype.findById(prototype)!!
            val yes = remote.values.toList().first()
            val team = listOf(XdUserGroup.all().toList().first { it.name == "DEMO team" })
            // a and b were created by jane, a member of DEMO team; c, made by root, is not.
            assertEquals(mine.take(2), mine.filter { WorkItemsFilterData(creatorsGroup = team).matchesIgnoreIssue(it) })
            // Each Triple holds the attribute, the accepted values and a flag; with the flag false
            // only items holding Yes match, which is a alone.
            assertEquals(mine.take(1), mine.filter { WorkItemsFilterData(attributes = listOf(Triple(remote, setOf(yes), false))).matchesIgnoreIssue(it) })
            // An empty set with the flag true matches items that have no value for the attribute:
            // b and c.
            assertEquals(mine.drop(1), mine.filter { WorkItemsFilterData(attributes = listOf(Triple(remote, emptySet(), true))).matchesIgnoreIssue(it) })
            // filterWithSecurity also applies the day window and queries the stored items, giving
            // a.
            assertEquals(mine.take(1), WorkItemsFilterData(dayA, dayB, attributes = listOf(Triple(remote, setOf(yes), false))).filterWithSecurity().toList())
            // Filtering by the author root in the window gives only c.
            assertEquals(listOf(mine[2]), WorkItemsFilterData(dayA, dayB, authors = listOf(XdUser.findUser("root")!!)).filterWithSecurity().toList())
        }
        // The attribute is detached from DEMO afterwards; the prototype itself stays.
        call("DELETE", "/api/admin/projects/DEMO/timeTrackingSettings/attributes/$attribute", "root")
    }
}
