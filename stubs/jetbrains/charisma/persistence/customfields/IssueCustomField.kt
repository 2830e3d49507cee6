// Stand-in for YouTrack's REST issue field: the value of one project field in one issue.
package jetbrains.charisma.persistence.customfields

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity

abstract class IssueCustomField(@get:JsonIgnore val issue: Issue?, private val pcf: ProjectCustomField?) : Entity() {
    override val id: String get() = pcf?.id ?: super.id
    val name: String get() = projectCustomField.xdEntity.prototype.name
    val projectCustomField: ProjectCustomField get() = pcf!!
}
