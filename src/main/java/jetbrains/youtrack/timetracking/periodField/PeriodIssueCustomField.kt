/*
 * Exposes a period-typed issue custom field over REST, wrapping stored Period values in
 * PeriodValue. Reads and writes go through periodFieldType, using the bound issue's entity and the
 * field prototype. A write first compares the new value with the stored one in minutes. It rejects
 * a real change when time tracking settings make the field not writable, and otherwise records a
 * move command and then stores the period.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.common.SecuredIssueCustomField
import jetbrains.charisma.customfields.common.SingleValueIssueCustomField
import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.PropertyDelegate
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.persistence.XdPeriodProjectCustomField
import kotlin.reflect.KProperty

@RestPublic open class PeriodIssueCustomField(
        issue: Issue? = null,
        pcf: ProjectCustomField? = null
) : SecuredIssueCustomField(issue, pcf), SingleValueIssueCustomField<PeriodValue> {
    @RestPublic
    override var value: PeriodValue? by nullableDelegate {
        object : PropertyDelegate<PeriodIssueCustomField, PeriodValue?>() {
            override fun getValue(thisRef: PeriodIssueCustomField, property: KProperty<*>): PeriodValue? {
                // The field must be bound to an issue here. A missing stored period yields null
                // rather than an empty PeriodValue.
                val period = periodFieldType.getValue(issue!!.xdEntity, prototype)
                val value = if (period == null) {
                    null
                } else {
                    PeriodValue(period)
                }

                return value
            }

            override fun setValue(thisRef: PeriodIssueCustomField, property: KProperty<*>, value: PeriodValue?) {
                // The emptiness check runs before any time tracking check or write.
                checkNotEmptyValue(thisRef, value)
                val xdIssue = issue!!.xdEntity
                val period = value?.period
                val prototype = prototype
                val currentValue = periodFieldType.getValueInMinutes(xdIssue, prototype)
                val valueInMinutes = period?.let { timeTrackingProvider.getMinutes(it) }
                // Values are compared in minutes, so writing 90 minutes over a stored 90, or null
                // over null, counts as unchanged. That write is allowed even on an auto-calculated
                // field.
                val isValueChanged = valueInMinutes != currentValue
                if (isValueChanged && !periodFieldType.isWriteAccessibleAccordingToTimeTracking(projectCustomField.xdEntity as XdPeriodProjectCustomField)) {
                    throw LocalizedBadRequestException("PeriodProjectCustomField.You_can_t_edit_value_for_this_field_as_it_is_auto_calculated_due_to_time_tracking_settings")
                }

                // The move command is built before the new period is stored.
                setMoveCommand(projectCustomField.xdEntity, xdIssue, period)
                periodFieldType.setValue(xdIssue, prototype, period)
            }
        }
    }

    /**
     * Copies only value from the other entity onto this field.
     */
    override fun updateFrom(that: Entity) = apply(this, that, PeriodIssueCustomField::value)
}
