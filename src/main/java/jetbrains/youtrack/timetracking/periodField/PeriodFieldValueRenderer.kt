/*
 * Converts Period values to and from strings for a custom field. renderSingleValue turns a Period
 * into a minute count for API and raw output, and into a locale-formatted string otherwise.
 * getValue parses text back into a Period. renderPeriod passes a minute count through the
 * inherited render.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.charisma.customfields.common.AbstractFieldValueRenderer
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.timetracking.periodValueService
import jetbrains.youtrack.timetracking.workTimeSettings
import org.joda.time.Period

open class PeriodFieldValueRenderer(override val nullValue: String) : AbstractFieldValueRenderer() {
    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel) = when (value) {
        is Period -> when (detalizationLevel) {
            // API and RAW output give a bare number of minutes as computed by workTimeSettings,
            // not a formatted duration.
            DetalizationLevel.API, DetalizationLevel.RAW -> workTimeSettings.getMinutes(value).toString()
            else -> {
                val locale = when (detalizationLevel) {
                    // Unlocalized primitive output uses the default locale. Every other level uses
                    // the locale of the logged-in user's profile, fetched with a possibly null
                    // user.
                    DetalizationLevel.PRIMITIVE_NO_LOCALIZATION -> ILocalizer.DEFAULT_LOCALE
                    else -> userProfileService.getGeneralUserProfile(loggedInUserOrNull).locale
                }
                periodValueService.format(value, locale)
            }
        }
        else -> throw IllegalArgumentException("Value of type ${value.javaClass} is not supported")
    }

    /**
     * Both empty text and the nullValue marker read as no value, so the string this renderer shows
     * for null parses back to null. Any other text goes to workTimeSettings.parse.
     */
    final override fun getValue(value: String?): Period? = if (value.isNullOrEmpty() || value == nullValue) {
        null
    } else workTimeSettings.parse(value)

    /**
     * A null minute count stays null instead of becoming a zero period.
     */
    fun renderPeriod(periodInMinutes: Int?) = render(periodInMinutes?.let { workTimeSettings.getPeriod(it) })
}
