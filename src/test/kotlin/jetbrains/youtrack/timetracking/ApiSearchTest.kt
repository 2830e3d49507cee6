/*
 * Tests issue search over time tracking through the REST issue list and the work item report, and
 * also calls the search and relative-date parsers directly. Before each test jane adds three work
 * items to DEMO issues, and their ids are kept in created; after each test root deletes them.
 * Queries run as jane by default, and results are cut down to DEMO-1, DEMO-2 and DEMO-3, so issues
 * from other tests do not change the lists. Items from the data file still count toward spent time
 * and the report.
 */
package jetbrains.youtrack.timetracking

import jetbrains.charisma.parser.QueryParseException
import jetbrains.charisma.parser.issueSearch
import jetbrains.charisma.keyword.charIterableFactory
import jetbrains.youtrack.context.contextFactory
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.TestHost.call
import jetbrains.youtrack.timetracking.periodField.parser.RelativeDatePeriodIterable
import kotlinx.dnq.query.asSequence
import org.joda.time.Period
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.net.URLEncoder

/** The search language over three work items of jane's: two on 2002-03-04 (a day no other test uses), one yesterday. */
class ApiSearchTest {
    private val day = 1015200000000L // 2002-03-04, midnight UTC
    /**
     * UTC midnight of the day before today: the current millis divided by the 86400000 millis of a
     * day, minus one, then multiplied back by a day.
     */
    private val yesterday = (System.currentTimeMillis() / 86400000L - 1) * 86400000L

    /**
     * All string values of the key, e.g. every idReadable in an issue list.
     */
    private fun ids(json: String, key: String = "id") = Regex("\"$key\":\"([^\"]+)\"").findAll(json).map { it.groupValues[1] }.toList()

    /**
     * Runs a search query as the user; the query is URL-encoded because it holds spaces, colons
     * and braces.
     */
    private fun q(query: String, user: String = "jane") =
        call("GET", "/api/issues?fields=idReadable&query=" + URLEncoder.encode(query, "UTF-8"), user)

    /**
     * Issue and item id pairs made in threeItems, for deleteThem.
     */
    private val created = ArrayList<Pair<String, String>>()

    /** Of DEMO-1, DEMO-2 and DEMO-3 (other tests make issues of their own), those that [query] finds, as [user] reads them. */
    private fun found(query: String, user: String = "jane") = q(query, user).let { assertEquals(200, it.status, it.body); ids(it.body, "idReadable") }
        .filter { it in setOf("DEMO-1", "DEMO-2", "DEMO-3") }

    @BeforeEach
    fun threeItems() {
        call("PUT", "/rest/admin/project/DEMO/timetracking", "root", """{"enabled":true,"estimation":{"name":"Estimation"},"spentTime":{"name":"Spent time"}}""")
        // Id of the global Testing type, for DEMO-3's typed item.
        val testing = Regex("\"id\":\"([^\"]+)\",\"name\":\"Testing\"")
            .find(call("GET", "/api/admin/timeTrackingSettings/workItemTypes?fields=id,name", "root").body)!!.groupValues[1]
        // DEMO-3 gets 90 minutes typed Testing with text, DEMO-1 gets 20 untyped minutes on the
        // same day, and DEMO-2 gets 30 minutes yesterday.
        for ((issue, body) in listOf(
            "DEMO-3" to """{"duration":{"minutes":90},"date":$day,"text":"zebra review","type":{"id":"$testing"}}""",
            "DEMO-1" to """{"duration":{"minutes":20},"date":$day}""",
            "DEMO-2" to """{"duration":{"minutes":30},"date":$yesterday}""")) {
            // single fails the setup unless the answer holds exactly one id.
            created += issue to ids(call("POST", "/api/issues/$issue/timeTracking/workItems?fields=id", "jane", body).body).single()
        }
    }

    @AfterEach
    fun deleteThem() {
        // Deleted as root, so the cleanup does not depend on jane's rights.
        created.forEach { (issue, item) -> call("DELETE", "/api/issues/$issue/timeTracking/workItems/$item", "root") }
    }

    @Test
    fun `work type, author, date and has find the issues with such work items that the user may read`() {
        // Both terms must hold, and only DEMO-3 has a Testing item on that day.
        assertEquals(listOf("DEMO-3"), found("work type: Testing work date: 2002-03-04"))
        assertEquals(listOf("DEMO-1", "DEMO-2", "DEMO-3"), found("work type: {No type}")) // DEMO-3: the data file's item
        // An unknown type gives a 400 that names the value.
        val nonsense = q("work type: Nonsense")
        assertEquals(400, nonsense.status)
        assertTrue(nonsense.body.contains("Nonsense"), nonsense.body)
        // bob finds nothing, since he may not read these issues.
        assertEquals(listOf<String>(), found("work type: Testing", "bob"))
        assertEquals(listOf("DEMO-1", "DEMO-2", "DEMO-3"), found("work author: me"))
        // root made none of the test's items, so author root matches none of these issues.
        assertEquals(listOf<String>(), found("work author: root"))
        assertEquals(listOf("DEMO-1", "DEMO-3"), found("work date: 2002-03-04"))
        // A range over days without items matches nothing, and the month's range matches both
        // items of the day.
        assertEquals(listOf<String>(), found("work date: 2002-03-05 .. 2002-03-06"))
        assertEquals(listOf("DEMO-1", "DEMO-3"), found("work date: 2002-03-01 .. 2002-03-31"))
        // minus 1d is yesterday, which matches only DEMO-2; minus 2d matches none of jane's items.
        assertEquals(listOf("DEMO-2"), found("work date: {minus 1d}"))
        assertEquals(listOf<String>(), found("work date: {minus 2d} work author: jane"))
        assertEquals(listOf("DEMO-1", "DEMO-2", "DEMO-3"), found("has: work"))
        assertEquals(listOf<String>(), found("has: work", "bob"))
    }

    @Test
    fun `period fields are found by a value and by a range with open ends`() {
        assertEquals(listOf("DEMO-3"), found("Spent time: 2h 30m")) // 90 minutes and the data file's hour
        // A ? end leaves the range open, and DEMO-3 alone has an hour or more.
        assertEquals(listOf("DEMO-3"), found("Spent time: 1h .. ?"))
        // The bounds split the issues by total spent time: only DEMO-2 falls in 0m .. 30m and only
        // DEMO-1 in 40m .. 1h.
        assertEquals(listOf("DEMO-2"), found("Spent time: 0m .. 30m"))
        assertEquals(listOf("DEMO-1"), found("Spent time: 40m .. 1h"))
        // A range and has: work combine, so both conditions must hold.
        assertEquals(listOf("DEMO-3"), found("Spent time: 1h .. ? has: work"))
    }

    @Test
    fun `an attribute is found by its value and by its empty value`() {
        // Creates an Onsite prototype with the one value Yes and adds it to DEMO's attributes.
        val prototype = ids(call("POST", "/api/admin/timeTrackingSettings/attributePrototypes?fields=id", "root", """{"name":"Onsite","values":[{"name":"Yes"}]}""").body)[0]
        val attribute = ids(call("POST", "/api/admin/projects/DEMO/timeTrackingSettings/attributes?fields=id", "root", """{"prototype":{"id":"$prototype"}}""").body)[0]
        // single checks that DEMO-1 holds only the item made in threeItems.
        val item = ids(call("GET", "/api/issues/DEMO-1/timeTracking/workItems?fields=id", "jane").body).single()
        // Sets the attribute to Yes on that item.
        call("POST", "/api/issues/DEMO-1/timeTracking/workItems/$item", "jane", """{"attributes":[{"id":"$attribute","value":{"name":"Yes"}}]}""")
        assertEquals(listOf("DEMO-1"), found("work Onsite: Yes"))
        // The braced empty value matches the issues whose items do not set Onsite.
        assertEquals(listOf("DEMO-2", "DEMO-3"), found("work Onsite: {No Onsite}"))
        // Maybe is not a value of Onsite, so the query is refused.
        assertEquals(400, q("work Onsite: Maybe").status)
        call("DELETE", "/api/admin/projects/DEMO/timeTrackingSettings/attributes/$attribute", "root")
        call("DELETE", "/api/admin/timeTrackingSettings/attributePrototypes/$prototype", "root")
    }

    @Test
    fun `bare words find the work items' text and type, and the report reads the query`() {
        // A bare word matches DEMO-3's item text; braces make the two words one phrase, and the
        // lower-case testing matches the type name.
        assertEquals(listOf("DEMO-3"), found("zebra"))
        assertEquals(listOf("DEMO-3"), found("{zebra review} testing"))
        // Combined with an author that matches nothing, the word finds nothing.
        assertEquals(listOf<String>(), found("zebra work author: root"))
        // The report endpoint takes the same query but answers with work items rather than issues.
        val report = call("GET", "/api/workItems?fields=duration(minutes)&query=" + URLEncoder.encode("work type: Testing work date: 2002-03-04", "UTF-8"), "root")
        // the items of the issues found: DEMO-3's, the data file's hour and the test's 90 minutes
        assertEquals(listOf("60", "90"), Regex("\"minutes\":(\\d+)").findAll(report.body).map { it.groupValues[1] }.toList(), report.body)
        // The POST form also bounds the report by start and end date; two items are expected on
        // that day.
        val body = call("POST", "/api/workItems?fields=duration(minutes)", "root", """{"query":"has: work","startDate":"2002-03-04","endDate":"2002-03-04"}""")
        assertEquals(2, Regex("\"minutes\"").findAll(body.body).count(), body.body)
        // An unknown field in the report query gives a 400 that names it.
        val unknown = call("GET", "/api/workItems?query=" + URLEncoder.encode("colour: red", "UTF-8"), "root")
        assertEquals(400, unknown.status)
        assertTrue(unknown.body.contains("colour"), unknown.body)
    }

    @Test
    fun `terms are read with braces, ranges and several words, and a mistake names what is unknown`() = asUser("jane") {
        // Searches with the parser directly as jane, without REST, and returns the readable ids
        // found.
        fun find(query: String) = issueSearch.find(query, contextFactory.createSearchContext(loggedInUser)).asSequence().map(XdIssue::idReadable).toList()
        // The message of the QueryParseException thrown, or null if the query parses; any other
        // exception fails the cast.
        fun mistake(query: String) = runCatching { find(query) }.exceptionOrNull()?.let { it as QueryParseException }?.message
        // Braces around a field name or value read the same as the plain words.
        assertEquals(find("work type: Testing"), find("{work type}: {Testing}"))
        // A further word after the author value is read as a text search, which narrows the result
        // to DEMO-3.
        assertEquals(listOf("DEMO-3"), find("work author: jane zebra"))
        assertEquals("Unknown search field: colour", mistake("colour: red"))
        assertEquals("Unknown value for work author: nobody", mistake("work author: nobody"))
        // A missing value and a missing range end each get their own message.
        assertEquals("No value given for work date", mistake("work date:"))
        assertEquals("No end given for the range of work date", mistake("work date: 2002-03-04 .."))
        // has: takes a field name, and nothing is reported as an unknown field.
        assertEquals("Unknown search field: nothing", mistake("has: nothing"))
    }

    @Test
    fun `relative dates count back or forward by years, months, weeks, days and hours`() = asUser("jane") {
        // Feeds the text to the relative-period iterator and returns the single value it reads, or
        // null when it reads none or more than one.
        fun period(plus: Boolean, text: String) = RelativeDatePeriodIterable(plus).prefixIterator().run {
            move(charIterableFactory.createCharSequenceIterable(text))
            getValues(null).singleOrNull()?.fieldValue
        }
        // With plus false, 1w 2d is read as a period of one week and two days.
        assertEquals(Period().withWeeks(1).withDays(2), period(false, "1w 2d")!!.period)
        assertEquals(Period().withYears(1).withMonths(3), period(true, "1y 3m")!!.period)
        // A unit given twice, or a number with no unit, gives no value.
        assertEquals(null, period(false, "2d 1d"))
        assertEquals(null, period(false, "3"))
        // The 5h period's from and to bounds lie one hour less one millisecond apart.
        val hours = period(true, "5h")!!
        assertEquals(3600000L - 1, hours.getTo() - hours.getFrom())
    }
}
