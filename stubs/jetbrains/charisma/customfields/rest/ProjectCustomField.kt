// Stand-in for YouTrack's REST project field, its prototype, and the beans that serve the fields of a type.
package jetbrains.charisma.customfields.rest

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity

open class ProjectCustomField : DatabaseEntity() {
    override val xdEntity: XdProjectCustomField by entityDelegate()
    val field: CustomField get() = XodusDatabase.wrap(CustomField::class.java, xdEntity.prototype.entity)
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

