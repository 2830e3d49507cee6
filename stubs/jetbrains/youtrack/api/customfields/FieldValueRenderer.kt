// Stand-in for YouTrack's API of custom field value rendering.
package jetbrains.youtrack.api.customfields

/** How a value is written: FULL in the user's locale, API and RAW as plain data, PRIMITIVE_NO_LOCALIZATION in the default locale. */
enum class DetalizationLevel {
    FULL, API, RAW, PRIMITIVE_NO_LOCALIZATION
}

interface FieldValueRenderer {
    fun render(value: Any?, detalizationLevel: DetalizationLevel = DetalizationLevel.FULL): String

    /** Reads a value from its text. */
    fun getValue(value: String?): Any?
}
