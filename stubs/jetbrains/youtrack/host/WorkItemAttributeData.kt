// Stand-in for YouTrack's database at start, the part the plugin stored there: work item attributes of projects, each
// with its values and the group it is visible to ("workItemAttributes" of the data file).
package jetbrains.youtrack.host

import com.fasterxml.jackson.databind.JsonNode
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemProjectAttribute
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull

/** {"name", "values": [names], "project": short name, "visibleTo": group name}: the attribute, in the project. */
fun loadWorkItemAttribute(data: JsonNode) {
    val prototype = XdWorkItemAttributePrototype.new { name = data["name"].asText() }
    data["values"].forEach { value -> XdWorkItemAttributeValue.new { this.prototype = prototype; name = value.asText() } }
    XdWorkItemProjectAttribute.new {
        timeTrackingSettings = XdProject.findByShortName(data["project"].asText())!!.timeTrackingSettings
        this.prototype = prototype
        visibleTo = data["visibleTo"]?.let { group -> XdUserGroup.filter { it.name eq group.asText() }.firstOrNull()!! }
    }.values.addAll(prototype.values)
}
