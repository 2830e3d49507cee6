package jetbrains.youtrack.timetracking.gaprest.attributes

import jetbrains.charisma.persistence.customfields.FieldStyle

internal object WorkItemAttributeValueUpdateFromClosure5 : (WorkItemAttributeValue) -> FieldStyle {
    override fun invoke(value: WorkItemAttributeValue): FieldStyle = value.color.save()
}
