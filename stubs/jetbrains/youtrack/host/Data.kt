// Stand-in for YouTrack's database at start: loads the host's data file (roles, users, groups, projects, period fields, issues,
// number fields with their values).
package jetbrains.youtrack.host

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.Roles
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.core.watch.watchRules
import jetbrains.youtrack.persistent.profile
import jetbrains.youtrack.api.events.eventIssueListenerDisabled
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdPeriodProjectCustomField
import java.io.File

/** The data file: the system property or env HOST_DATA, else stubs/data/host-data.json. */
fun loadData() {
    val file = File(System.getProperty("host.data") ?: System.getenv("HOST_DATA") ?: "stubs/data/host-data.json")
    val data = ObjectMapper().readTree(file)
    data["roles"].fields().forEach { (role, permissions) ->
        Roles.permissions[role] = permissions.map { Permission.valueOf(it.asText()) }.toSet()
    }
    // the host's database as it was before this start: its entities have no events yet
    eventIssueListenerDisabled.on { transactional {
        data["users"].forEach { u ->
            val user = XdUser.new { login = u.text("login")!!; fullName = u.text("fullName"); roles = u.text("roles") }
            u.text("timezone")?.let { user.profile.timezoneId = it }
        }
        data["groups"].forEach { g ->
            XdUserGroup.new { name = g.text("name")!! }.apply { g["users"].forEach { users.add(XdUser.findUser(it.asText())!!) } }
        }
        val prototypes = data["periodFields"].associate { f ->
            f.asText() to XdCustomFieldPrototype.new { name = f.asText(); type = periodFieldType }
        }
        data["projects"].forEach { p ->
            val project = XdProject.new { shortName = p.text("shortName")!!; name = p.text("name")!! }
            p["fields"].forEach { XdPeriodProjectCustomField.new(prototypes.getValue(it.asText()), project) }
        }
        data["issues"].forEach { i ->
            val id = i.text("id")!!
            XdIssue.new {
                project = XdProject.findByShortName(id.substringBefore('-'))!!
                numberInProject = id.substringAfter('-').toLong()
                summary = i.text("summary")
                parent = i.text("parent")?.let { XdIssue.findByIdReadable(it)!! }
            }
        }
        data["numberFields"]?.forEach { f ->
            val prototype = XdCustomFieldPrototype.new { name = f.text("name")!!; type = CustomFieldType.byName(f.text("type")!!) }
            f["projects"].forEach { prototype.type!!.createProjectCustomField(XdProject.findByShortName(it.asText())!!, prototype) }
            f["values"].fields().forEach { (issue, value) -> prototype.setValue(XdIssue.findByIdReadable(issue)!!, value.numberValue()) }
        }
        data["workItems"]?.forEach { w ->
            XdIssueWorkItem.new(XdIssue.findByIdReadable(w.text("issue")!!)!!, XdUser.findUser(w.text("author"))!!, w["date"].asLong()) {
                duration = w["duration"].asInt()
            }
        }
    }
    transactional { data["workItemAttributes"]?.forEach(::loadWorkItemAttribute) }
    transactional { data["articles"]?.forEach(::loadArticle) } }
    data["watchRules"]?.let(watchRules::load)
}

private fun JsonNode.text(name: String): String? = get(name)?.asText()
