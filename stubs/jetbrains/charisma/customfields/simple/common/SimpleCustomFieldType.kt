// Stand-in for YouTrack's simple custom field types: one value per issue, kept in an issue property.
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.complex.common.parser.CategorizedCustomField
import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.plugin.CustomFieldType
import jetbrains.charisma.customfields.simple.common.persistence.XdSimpleProjectCustomField
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.customfields.FieldValueRenderer
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence

abstract class SimpleCustomFieldType<T> : CustomFieldType<T, XdSimpleProjectCustomField>() {

    /** The issues whose value of the field equals [value] (no value when null). */
    abstract fun filterIssues(issues: XdQuery<XdIssue>, prototype: XdCustomFieldPrototype, value: T?): XdQuery<XdIssue>

    /** Stores the value; [setValue] checks it first. */
    abstract fun doSetValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: T?)

    final override fun setValue(issue: XdIssue, prototype: XdAbstractCustomFieldPrototype, value: T?) {
        if (value != null && prototype is XdCustomFieldPrototype && !canSetNotEmptyValue(issue, prototype, value)) {
            throw IllegalArgumentException("Value '$value' can't be set to the field '${prototype.name}' of type '$name'")
        }
        doSetValue(issue, prototype, value)
    }

    /** Reads a value from its text, or null when the text is no value of this type. */
    abstract fun createValueFromString(value: String?): T?

    /** The text of a value as a search query writes it. */
    open fun createStringFromValue(value: T): String =
        getValueRenderer("").render(value, DetalizationLevel.PRIMITIVE_NO_LOCALIZATION)

    abstract fun getValueRenderer(nullValueText: String): FieldValueRenderer

    /** The search field of a prototype of this type. */
    abstract fun getCategorizedField(prototype: XdCustomFieldPrototype): CategorizedCustomField

    open fun canSetNotEmptyValue(issue: XdIssue, prototype: XdCustomFieldPrototype, value: Any): Boolean =
        valueClass.isInstance(value)

    /** The search field that a bare value of this type stands for: there must be exactly one field of the type. */
    val aloneCustomField: IField?
        get() = XdCustomFieldPrototype.all().asSequence()
            .filter { it.typeName == name }
            .singleOrNull()
            ?.let { getCategorizedField(it) }
}
