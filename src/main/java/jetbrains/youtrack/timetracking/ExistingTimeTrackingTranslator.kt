/*
 * Runs when the instance language changes and renames the built-in estimation and spent time
 * custom field prototypes for the target locale. BaseTranslator supplies getInLocale.
 * localizationService reports progress and tells whether the target is the default locale.
 */
package jetbrains.youtrack.timetracking

import java.util.Locale
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.customfields.persistence.isEstimationField
import jetbrains.youtrack.api.l10n.BaseTranslator
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.core.l10n.ILocalizer
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

@Component
class ExistingTimeTrackingTranslator : BaseTranslator(), ITranslator {

    override val ordinal get() = 50

    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        localizationService.setTranslationStatus("Processing time tracking fields.")
        // Prototypes are found by comparing their stored name with the default-locale text, so a
        // field whose name differs from that text is left alone.
        val estimationsName = getInLocale("youtrack.timetracking.estimation", ILocalizer.DEFAULT_LOCALE)
        val spentTimeName = getInLocale("youtrack.timetracking.spent_time", ILocalizer.DEFAULT_LOCALE)

        // Every prototype is scanned, and each one is compared against both names in the same
        // pass.
        XdCustomFieldPrototype.all().asSequence().forEach { prototype ->
            if (prototype.name == estimationsName && prototype.isEstimationField) {
                // For the default locale the localized name is cleared to null rather than set to
                // the default text.
                prototype.localizedName =
                    if (localizationService.isDefaultLocale(toLocale)) null else getInLocale("youtrack.timetracking.estimation", toLocale)
            }

            if (prototype.name == spentTimeName && prototype.isEstimationField) {
                prototype.localizedName =
                    if (localizationService.isDefaultLocale(toLocale)) null else getInLocale("youtrack.timetracking.spent_time", toLocale)
            }
        }
    }
}
