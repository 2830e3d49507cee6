/*
 * Checks, over the HTTP API and through Spring beans, how time tracking limits custom field type
 * changes and how the system language renames work item types and fields. Type changes go through
 * `changeType` with an optional converter bean name. Values are read back as jane by regexes over
 * raw JSON, so the assertions depend on the key order the `fields` queries produce. Several tests
 * change shared DEMO state (field types, time-tracking settings, locale) and put it back at their
 * end, so a test that fails midway leaves that state changed.
 */
package jetbrains.youtrack.timetracking

import jetbrains.charisma.customfields.simple.common.SimpleTypeConverter
import jetbrains.youtrack.timetracking.TestHost.asUser
import jetbrains.youtrack.timetracking.TestHost.call
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.toMinutes
import jetbrains.youtrack.timetracking.plugin.WorkItemTypeTranslator
import org.joda.time.Period
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import kotlinx.dnq.query.toList
import java.util.Locale

class FieldTypeAndLanguageTest {
    /**
     * Project time-tracking settings of DEMO; read once to record the prior state and posted to
     * attach or detach the estimate field.
     */
    private val settings = "/api/admin/projects/DEMO/timeTrackingSettings"

    /** The id of DEMO's project field [name]. */
    private fun field(name: String) = Regex("\"id\":\"([^\"]+)\",\"field\":\\{\"\\\$type\":\"CustomField\",\"name\":\"$name\"")
        .find(call("GET", "/api/admin/projects/DEMO?fields=customFields(id,field(name))", "root").body)!!.groupValues[1]

    /** The value of [name] in [issue] as jane reads it: a number, or a period's {minutes, presentation}. */
    private fun value(issue: String, name: String) = Regex("\"name\":\"$name\",\"value\":(null|[0-9.]+|\\{[^}]*\\})")
        .find(call("GET", "/api/issues/$issue?fields=customFields(name,value(minutes,presentation))", "jane").body)!!.groupValues[1]

    /**
     * Sends the converter property only when one is given, so a call without it shows how the host
     * answers an ambiguous change. Spaces are encoded as %20 because the name is a path segment,
     * e.g. "Planned hours" becomes "Planned%20hours". The response is returned so callers can
     * check its status and body.
     */
    private fun changeType(name: String, type: String, converter: String? = null) = call("POST",
        "/api/admin/customFieldSettings/customFields/${name.replace(" ", "%20")}", "root",
        """{"fieldType":{"id":"$type"}${converter?.let { ",\"converter\":\"$it\"" } ?: ""}}""")

    /**
     * Looks the converter up by bean name; an unknown name or a bean of another type throws rather
     * than returning null.
     */
    private fun bean(name: String) = TestHost.host.context.getBean(name) as SimpleTypeConverter

    @Test
    fun `a period field in use by time tracking keeps its type, else its values become hours`() {
        // Records the enabled flag and estimate field so the last two calls can restore them.
        val before = call("GET", "$settings?fields=enabled,estimate(id)", "root").body
        val estimation = "/api/issues/DEMO-1/customFields/${field("Estimation")}"
        // DEMO-1's current estimate in minutes, or null when the field holds no minutes; written
        // back near the end.
        val oldEstimate = Regex("\"minutes\":(\\d+)").find(call("GET", "$estimation?fields=value(minutes)", "jane").body)?.groupValues?.get(1)
        // Making Estimation the estimate field is what gets the type change refused below.
        call("POST", settings, "root", """{"enabled":true,"estimate":{"id":"${field("Estimation")}"}}""")
        // With 8-hour days, "2d" is 2 × 480 = 960 minutes, which reads as 16 once converted to
        // whole hours.
        call("POST", estimation, "jane", """{"value":{"presentation":"2d"}}""")
        // An empty DEMO-2 value checks that null survives the conversion as null.
        call("POST", "/api/issues/DEMO-2/customFields/${field("Estimation")}", "jane", """{"value":null}""")

        val refused = changeType("Estimation", "integer", "periodHoursToIntTypeConverter")
        assertEquals(400, refused.status)
        assertTrue(refused.body.contains("it is used in time tracking"), refused.body)
        // The refused change leaves the stored period untouched.
        assertTrue(value("DEMO-1", "Estimation").contains("\"presentation\":\"2d\""))

        // Once time tracking is off, the same change goes through.
        call("POST", settings, "root", """{"enabled":false}""")
        assertTrue(changeType("Estimation", "integer", "periodHoursToIntTypeConverter").body.contains(""""fieldType":{"id":"integer"}"""))
        assertEquals("16", value("DEMO-1", "Estimation"))
        assertEquals("null", value("DEMO-2", "Estimation"))

        // Converting back gives 16 × 60 = 960 minutes, so the round trip keeps the value.
        changeType("Estimation", "period", "integerHoursToPeriodConverter")
        assertTrue(value("DEMO-1", "Estimation").contains("\"minutes\":960"))
        call("POST", "/api/issues/DEMO-1/customFields/${field("Estimation")}", "jane", """{"value":${oldEstimate?.let { "{\"minutes\":$it}" } ?: "null"}}""")
        // Re-attaches the estimate only if it was attached before; otherwise this is empty and
        // only the enabled flag is sent.
        val estimate = if (before.contains("\"estimate\":{")) ""","estimate":{"id":"${field("Estimation")}"}""" else ""
        call("POST", settings, "root", """{"enabled":${before.contains("\"enabled\":true")}$estimate}""")
    }

    @Test
    fun `number fields of hours and days become periods of 8-hour days and back`() {
        // Without a converter the change to period is refused, and the answer names the candidate
        // converters.
        val many = changeType("Planned hours", "period")
        assertEquals(400, many.status)
        assertTrue(many.body.contains("integerHoursToPeriodConverter") && many.body.contains("integerDaysToPeriodConverter"), many.body)
        assertEquals(400, changeType("Planned hours", "float").status)

        changeType("Planned hours", "period", "integerHoursToPeriodConverter")
        changeType("Planned days", "period", "floatDaysToPeriodConverter")
        // Going by the values read back below, DEMO-1 holds 12 hours and 1.5 days: 12 × 60 and 1.5
        // × 480 both give 720 minutes, shown as one 8-hour day and 4 hours.
        assertTrue(value("DEMO-1", "Planned hours").contains("\"minutes\":720,\"presentation\":\"1d 4h\""))
        assertTrue(value("DEMO-1", "Planned days").contains("\"minutes\":720,\"presentation\":\"1d 4h\""))
        assertEquals("null", value("DEMO-2", "Planned hours"))

        // Converting back restores the original types, so the test leaves the fields as it found
        // them.
        changeType("Planned hours", "integer", "periodHoursToIntTypeConverter")
        changeType("Planned days", "float", "periodDaysToFloatConverter")
        assertEquals("12", value("DEMO-1", "Planned hours"))
        assertEquals("1.5", value("DEMO-1", "Planned days"))
    }

    @Test
    fun `converters count hours and 8-hour days, drop fractions of whole numbers and refuse negative periods`() {
        asUser("root") {
            // Hours count 60 minutes and days 480, so 12 hours give 720 and 2 days give 960.
            assertEquals(12 * 60, (bean("intHoursToPeriodConverter").getNewValue(12) as Period).toMinutes())
            assertEquals(2 * 480, (bean("intDaysToPeriodConverter").getNewValue(2) as Period).toMinutes())
            // Fractions of an hour stay exact in minutes: 1.25 × 60 = 75.
            assertEquals(75, (bean("floatHoursToPeriodConverter").getNewValue(1.25) as Period).toMinutes())
            assertEquals(720, (bean("floatDaysToPeriodConverter").getNewValue(1.5) as Period).toMinutes())
            // A negative number yields null, not a negative period.
            assertNull(bean("intHoursToPeriodConverter").getNewValue(-1))
            assertNull(bean("floatDaysToPeriodConverter").getNewValue(-0.5))
            // Whole-number targets truncate: 119 minutes is 1.98 hours, giving 1, and 720 minutes
            // is 1.5 days, giving 1, while the float converters below keep the 1.5.
            assertEquals(1, bean("periodToIntegerHoursConverter").getNewValue(Period.minutes(119)))
            assertEquals(1, bean("periodToIntegerDaysConverter").getNewValue(Period.minutes(720)))
            assertEquals(1.5, bean("periodToFloatHoursConverter").getNewValue(Period.minutes(90)))
            assertEquals(1.5, bean("periodToFloatDaysConverter").getNewValue(Period.minutes(720)))
        }
    }

    @Test
    fun `the system language renames the default work item types and the time-tracking fields, and back`() {
        val locale = "/api/admin/globalSettings/localeSettings"
        // A non-admin is refused with 403 and an unknown locale id with 400, before any valid
        // switch.
        assertEquals(403, call("POST", locale, "jane", """{"locale":{"id":"de"}}""").status)
        assertEquals(400, call("POST", locale, "root", """{"locale":{"id":"xx"}}""").status)
        val types = "/api/admin/timeTrackingSettings/workItemTypes?fields=name"
        val fields = "/api/admin/projects/DEMO?fields=customFields(field(name,localizedName))"

        // The answer echoes the new locale id.
        assertTrue(call("POST", locale, "root", """{"locale":{"id":"de"}}""").body.contains(""""id":"de""""))
        val german = call("GET", types, "root").body
        assertTrue(listOf("Entwicklung", "Testen", "Dokumentation").all { german.contains(it) }, german)
        val germanFields = call("GET", fields, "root").body
        assertTrue(germanFields.contains(""""name":"Estimation","localizedName":"Schätzung""""), germanFields)
        assertTrue(germanFields.contains(""""name":"Spent time","localizedName":"Aufgewendete Zeit""""), germanFields)

        // Switching back restores the English type names and clears localizedName to null.
        call("POST", locale, "root", """{"locale":{"id":"en"}}""")
        val english = call("GET", types, "root").body
        assertTrue(listOf("Development", "Testing", "Documentation").all { english.contains(it) } && !english.contains("Testen"), english)
        assertTrue(call("GET", fields, "root").body.contains(""""name":"Estimation","localizedName":null"""))
    }

    @Test
    fun `the search takes the German alias of work type in German and not after switching back`() {
        val locale = "/api/admin/globalSettings/localeSettings"
        // Answers only the status; the query is URL-encoded as UTF-8 so its colon and spaces
        // survive.
        fun search(query: String) = call("GET", "/api/issues?fields=idReadable&query=" + java.net.URLEncoder.encode(query, "UTF-8"), "jane").status
        // Turns time tracking on through the older /rest endpoint, naming the fields rather than
        // giving ids.
        call("PUT", "/rest/admin/project/DEMO/timetracking", "root", """{"enabled":true,"estimation":{"name":"Estimation"},"spentTime":{"name":"Spent time"}}""")
        call("POST", locale, "root", """{"locale":{"id":"de"}}""")
        // The finally restores English even when the German search fails, since the other tests
        // expect English names.
        try {
            assertEquals(200, search("Arbeitstyp: Entwicklung"))
        } finally {
            call("POST", locale, "root", """{"locale":{"id":"en"}}""")
        }
        // Back in English, the German alias is no longer known and the query is refused, while the
        // English one works.
        assertEquals(400, search("Arbeitstyp: Development"))
        assertEquals(200, search("work type: Development"))
    }

    @Test
    fun `a default work item type keeps its name when a type already has the new one`() {
        asUser("root") {
            // A type already named "Testen" blocks the German name of the default type Testing.
            val taken = XdWorkItemType.new { name = "Testen" }
            // Translates the default types from English to German directly through the translator
            // bean.
            TestHost.host.context.getBean(WorkItemTypeTranslator::class.java).toLocale(Locale.ENGLISH, Locale.GERMAN)
            // Development and Documentation are renamed, Testing keeps its name because "Testen"
            // is taken; the filter keeps the check to these four names.
            assertEquals(listOf("Dokumentation", "Entwicklung", "Testen", "Testing"),
                XdWorkItemType.all().toList().map { it.name }.filter { it in setOf("Entwicklung", "Dokumentation", "Testing", "Testen") }.sorted())
            // The blocking type is deleted before translating back to English, so the default
            // names are restored for later tests.
            taken.delete()
            TestHost.host.context.getBean(WorkItemTypeTranslator::class.java).toLocale(Locale.GERMAN, Locale.ENGLISH)
        }
    }
}
