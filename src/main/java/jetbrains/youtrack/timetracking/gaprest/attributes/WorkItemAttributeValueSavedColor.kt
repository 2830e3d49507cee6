/*
 * Acts as a function from a WorkItemAttributeValue to the FieldStyle returned by saving its color.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import jetbrains.charisma.persistence.customfields.FieldStyle

internal object WorkItemAttributeValueSavedColor : (WorkItemAttributeValue) -> FieldStyle {
    override fun invoke(value: WorkItemAttributeValue): FieldStyle = value.color.save()
}
