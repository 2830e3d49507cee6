// Stand-in for YouTrack's REST project field (its prototype and its condition), and the beans that serve the fields of a type.
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity

open class ProjectCustomField : DatabaseEntity() {
    override val xdEntity: XdProjectCustomField by entityDelegate()
    val field: CustomField get() = XodusDatabase.wrap(CustomField::class.java, xdEntity.prototype.entity)

    /** The query of the issues the field applies to, stored as it is; null for all issues. */
    var condition by string()

    override fun canUpdate() = security.hasPermission(loggedInUserOrNull, Permission.UPDATE_PROJECT, xdEntity.project)

    override fun updateFrom(that: Entity) {
        apply(that, ProjectCustomField::condition)
    }
}

fun wrapProjectField(field: XdEntity): ProjectCustomField = XodusDatabase.wrap(ProjectCustomField::class.java, field.entity)

/** A field prototype. */
open class CustomField : DatabaseEntity() {
    override val xdEntity: XdCustomFieldPrototype by entityDelegate()
    var name by string()
    /** The name shown in the system language, when it is not the default one. */
    val localizedName: String? get() = xdEntity.localizedName
}

/** Serves the project and issue fields of its field types. */
interface CustomFieldTypeAware {
    fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>>
    fun wrapProjectCustomField(value: XdProjectCustomField): ProjectCustomField
    fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField

    companion object {
        /** The bean that serves [field]'s type. */
        fun of(field: XdProjectCustomField): CustomFieldTypeAware? =
            ServiceLocator.context?.getBeansOfType(CustomFieldTypeAware::class.java)?.values
                ?.firstOrNull { field.prototype.type in it.getSupportedCustomFieldTypes() }
    }
}

