/*
 * Registers REST support for the period custom field type. It reports that type as supported,
 * wraps the stored project field into the period-specific project field view, and builds the
 * period issue field from an issue and that wrapped field.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.persistence.XdProjectCustomField
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.rest.CustomFieldTypeAware
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.simple.common.periodFieldType
import jetbrains.charisma.persistence.customfields.IssueCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.springframework.stereotype.Service

@Service
open class PeriodTypeAware : CustomFieldTypeAware {
    /**
     * Only the period type is listed, so the wrappers below apply only to period fields.
     */
    override fun getSupportedCustomFieldTypes(): Collection<CustomFieldType<*, *>> = listOf(periodFieldType)

    override fun wrapProjectCustomField(value: XdProjectCustomField): ProjectCustomField {
        // The view is built from the field's underlying database entity, not from the
        // XdProjectCustomField object.
        return XodusDatabase.wrap(PeriodProjectCustomField::class.java, value.entity)
    }

    /**
     * A new issue field object is made on each call, pairing the issue with the project field
     * given.
     */
    override fun wrapIssueCustomField(issue: Issue, pcf: ProjectCustomField): IssueCustomField =
            PeriodIssueCustomField(issue, pcf)
}
