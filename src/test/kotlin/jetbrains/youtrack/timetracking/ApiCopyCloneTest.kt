package jetbrains.youtrack.timetracking

import jetbrains.youtrack.timetracking.TestHost.call
import jetbrains.youtrack.timetracking.TestHost.spentTime
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test

/** The host's issue copy, draft issues made into issues and project clones, with the plugin's handlers. */
class ApiCopyCloneTest {
    private val day = 1796601600000L // 2026-12-07, midnight UTC
    private val demo = "/api/admin/projects/DEMO/timeTrackingSettings"
    private val settingsFields = "fields=enabled,estimate(field(name)),timeSpent(field(name)),workItemTypes(name),attributes(name,values(name))"

    private fun value(json: String, name: String) = Regex("\"$name\":\"([^\"]+)\"").find(json)!!.groupValues[1]

    private fun workItem(issue: String, user: String, minutes: Int, more: String = "") =
        call("POST", "/api/issues/$issue/timeTracking/workItems?fields=id", user, """{"duration":{"minutes":$minutes},"date":$day$more}""")

    private fun items(issue: String, user: String) = call("GET", "/api/issues/$issue/timeTracking/workItems?fields=duration(minutes)", user).body

    private fun draft(project: String, user: String) =
        value(call("POST", "/api/users/me/drafts?fields=id", user, """{"project":{"shortName":"$project"},"summary":"A draft"}""").body, "id")

    private fun fromDraft(draft: String, user: String, body: String? = null) =
        value(call("POST", "/api/issues?draftId=$draft&fields=idReadable", user, body).body, "idReadable")

    private fun estimation(issue: String) = Regex("\"name\":\"Estimation\",\"value\":(null|\\{[^}]*\\})")
        .find(call("GET", "/api/issues/$issue?fields=customFields(name,value(minutes))", "root").body)!!.value

    private fun typeId(name: String) = Regex("\"id\":\"([^\"]+)\",\"name\":\"$name\"")
        .find(call("GET", "/api/admin/timeTrackingSettings/workItemTypes?fields=id,name", "root").body)!!.groupValues[1]

    @BeforeEach
    fun timeTrackingOn() {
        call("PUT", "/rest/admin/project/DEMO/timetracking", "root", """{"enabled":true,"estimation":{"name":"Estimation"},"spentTime":{"name":"Spent time"}}""")
    }

    @Test
    fun `a copy of an issue keeps its estimate but gets no spent time and no work items`() {
        val fields = call("GET", "/api/admin/projects/DEMO?fields=customFields(id,field(name))", "root").body
        val estimate = "/api/issues/DEMO-1/customFields/" + Regex("\"id\":\"([^\"]+)\",\"field\":\\{[^}]*\"Estimation\"").find(fields)!!.groupValues[1]
        call("POST", estimate, "root", """{"value":{"presentation":"2d"}}""")
        val item = value(workItem("DEMO-1", "root", 90).body, "id")
        val spent = spentTime("DEMO-1")

        val copy = value(call("POST", "/api/issues/DEMO-1/copy?fields=idReadable", "root").body, "idReadable")
        assertTrue(estimation(copy).contains(""""minutes":""") && estimation(copy) == estimation("DEMO-1"), estimation(copy))
        assertEquals(0, spentTime(copy))
        assertEquals("[]", items(copy, "root"))
        assertEquals(spent, spentTime("DEMO-1"))
        assertTrue(items("DEMO-1", "root").contains(""""minutes":90"""))
        assertEquals(404, call("POST", "/api/issues/DEMO-1/copy").status)

        call("DELETE", "/api/issues/$copy", "root")
        call("DELETE", "/api/issues/DEMO-1/timeTracking/workItems/$item", "root")
        call("POST", estimate, "root", """{"value":null}""")
    }

    @Test
    fun `a draft issue's work items move to the issue made from it, only its owner makes it`() {
        val draft = draft("DEMO", "jane")
        workItem(draft, "jane", 45)
        assertEquals(45, spentTime(draft))
        assertEquals(404, call("GET", "/api/issues/$draft", "bob").status)
        assertEquals(404, call("POST", "/api/issues?draftId=$draft", "bob").status)

        val issue = fromDraft(draft, "jane")
        assertTrue(items(issue, "jane").contains(""""minutes":45"""))
        assertEquals(45, spentTime(issue))
        assertEquals("[]", items(draft, "jane"))
        assertEquals(0, spentTime(draft))
        call("DELETE", "/api/issues/$issue", "root")
        call("DELETE", "/api/issues/$draft", "jane")
    }

    @Test
    fun `a draft made into an issue of another project keeps its work items`() {
        call("POST", "/api/admin/projects/DEMO/clone", "root", """{"shortName":"OTHER","name":"Other project"}""")
        val draft = draft("DEMO", "root")
        workItem(draft, "root", 20)
        val issue = fromDraft(draft, "root", """{"project":{"shortName":"OTHER"}}""")
        assertTrue(issue.startsWith("OTHER-"), issue)
        assertEquals("[]", items(issue, "root"))
        assertTrue(items(draft, "root").contains(""""minutes":20"""))
        call("DELETE", "/api/issues/$draft", "root")
        call("PUT", "/rest/admin/project/OTHER/timetracking", "root", """{"enabled":false}""")
    }

    @Test
    fun `a clone gets the project's time-tracking settings, types and attributes, and its issues use them`() {
        val documentation = typeId("Documentation")
        call("DELETE", "$demo/workItemTypes/$documentation", "root")
        val chargeable = value(call("POST", "/api/admin/timeTrackingSettings/attributePrototypes?fields=id", "root",
            """{"name":"Chargeable","values":[{"name":"Yes"},{"name":"No"}]}""").body, "id")
        val attribute = value(call("POST", "$demo/attributes?fields=id", "root", """{"prototype":{"id":"$chargeable"}}""").body, "id")

        assertEquals(200, call("POST", "/api/admin/projects/DEMO/clone", "root", """{"shortName":"DEMO2","name":"Demo clone"}""").status)
        assertEquals(400, call("POST", "/api/admin/projects/DEMO/clone", "root", """{"shortName":"DEMO2","name":"Again"}""").status)
        assertEquals(403, call("POST", "/api/admin/projects/DEMO/clone", "jane", """{"shortName":"JANE","name":"Jane's"}""").status)
        val settings = call("GET", "$demo?$settingsFields", "root").body
        assertTrue(settings.contains("Testing") && !settings.contains("Documentation") && settings.contains("Chargeable"), settings)
        assertEquals(settings, call("GET", "/api/admin/projects/DEMO2/timeTrackingSettings?$settingsFields", "root").body)

        val issue = fromDraft(draft("DEMO2", "root"), "root")
        assertTrue(workItem(issue, "root", 30, ""","type":{"id":"$documentation"}""").body.contains("not used in the project"))
        val cloned = Regex("\"id\":\"([^\"]+)\",\"name\":\"Chargeable\"")
            .find(call("GET", "/api/admin/projects/DEMO2/timeTrackingSettings/attributes?fields=id,name", "root").body)!!.groupValues[1]
        val item = workItem(issue, "root", 30, ""","type":{"id":"${typeId("Development")}"},"attributes":[{"id":"$cloned","value":{"name":"Yes"}}]""")
        assertEquals(200, item.status, item.body)
        assertTrue(call("GET", "/api/issues/$issue?fields=customFields(name,value(minutes))", "root").body.contains(""""name":"Spent time","value":{"${'$'}type":"PeriodValue","minutes":30}"""))

        call("DELETE", "/api/issues/$issue/timeTracking/workItems/${value(item.body, "id")}", "root")
        call("POST", "$demo/workItemTypes", "root", """{"id":"$documentation"}""")
        call("DELETE", "$demo/attributes/$attribute", "root")
        call("PUT", "/rest/admin/project/DEMO2/timetracking", "root", """{"enabled":false}""")
    }
}
