/*
 * Wraps an issue's simple project custom field whose value is a Joda Period. Text input is parsed
 * by whichever renderer getValueRenderer picks. The estimate field from the project's time
 * tracking settings gets an issue-aware renderer, and other fields get the inherited one.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.simple.common.StringBasedFieldWrapper
import jetbrains.charisma.customfields.simple.common.persistence.XdSimpleProjectCustomField
import jetbrains.charisma.plugins.CustomFieldType
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import org.joda.time.Period

public class PeriodFieldWrapper : StringBasedFieldWrapper<Period> {
    private val xdIssue: XdIssue
    private val xdField: XdSimpleProjectCustomField

    // Estimation fields are the ones the project's time tracking settings use as estimate
    private val isEstimationField: Boolean
        get() = xdField.project.getTimeTrackingSettings().estimate == xdField

    override fun getValue(): Period? {
        return fieldValue as Period?
    }

    override fun setValue(value: Period?) {
        fieldValue = value
    }

    override fun setValueString(valueString: String?) {
        // The cast needs the chosen renderer to be a PeriodFieldValueRenderer, or it throws
        // ClassCastException.
        val value = (valueRenderer as PeriodFieldValueRenderer).getValue(valueString)
        this.setValue(value)
    }

    override fun getValueRenderer(): FieldValueRenderer<Period> {
        // Checked on each call, so changing the project's estimate field changes parsing and
        // rendering.
        if (isEstimationField) {
            return EstimationFieldValueRenderer(xdIssue, xdField.nullValueText) as FieldValueRenderer<Period>
        } else {
            return super.getValueRenderer()
        }
    }

    /**
     * Keeps the persistent issue and field for choosing the renderer and passes their entities to
     * the base class.
     */
    public constructor(xdIssue: XdIssue, xdField: XdSimpleProjectCustomField, type: CustomFieldType<*, *>) : super(xdIssue.entity, xdField.entity, type) {
        this.xdIssue = xdIssue
        this.xdField = xdField
    }
}
