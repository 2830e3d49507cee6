// Stand-in for YouTrack's base renderer of custom field values.
package jetbrains.charisma.customfields.common

import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.api.customfields.FieldValueRenderer

abstract class AbstractFieldValueRenderer : FieldValueRenderer {
    /** The text for no value. */
    abstract val nullValue: String

    abstract fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String

    /** No value gives [nullValue]; several values are joined with commas. */
    override fun render(value: Any?, detalizationLevel: DetalizationLevel): String = when (value) {
        null -> nullValue
        is Iterable<*> -> value.filterNotNull().map { renderSingleValue(it, detalizationLevel) }
            .ifEmpty { listOf(nullValue) }.joinToString(", ")
        else -> renderSingleValue(value, detalizationLevel)
    }
}
