// Stand-in for YouTrack's REST project entity (name, short name, fields) and the marker of its plugins.
package jetbrains.charisma.persistent

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.rest.wrapProjectField
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter

open class Project : DatabaseEntity() {
    override val xdEntity: XdProject by entityDelegate()
    var name by string()
    var shortName by string()

    /** The project's fields, each served by the field type's [CustomFieldTypeAware] bean. */
    val customFields: List<ProjectCustomField>
        get() = XdProjectCustomField.filter { it.project eq xdEntity }.asSequence()
            .map { CustomFieldTypeAware.of(it)?.wrapProjectCustomField(it) ?: wrapProjectField(it) }.toList()

    override fun isAccessible() = security.hasPermission(loggedInUserOrNull, Permission.READ_PROJECT, xdEntity)
    override fun canUpdate() = security.hasPermission(loggedInUserOrNull, Permission.UPDATE_PROJECT, xdEntity)
}

interface ProjectPlugin
