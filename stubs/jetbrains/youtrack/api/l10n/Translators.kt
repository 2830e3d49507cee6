// Stand-in for YouTrack's translators (beans called in ordinal order when the administrator changes the system language)
// and its localization service.
package jetbrains.youtrack.api.l10n

import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import mu.KotlinLogging
import java.util.Locale

/** Renames what the plugin named in the old system language; translators run in ascending [ordinal]. */
interface ITranslator {
    val ordinal: Int
    fun toLocale(fromLocale: Locale, toLocale: Locale)
}

abstract class BaseTranslator {
    /** The bundle message [key] in [locale]. */
    fun getInLocale(key: String, locale: Locale): String = localizer.getMsgInLocale(key, locale)
}

private val logger = KotlinLogging.logger {}

object localizationService {
    /** Shows the administrator what the language change is doing: the stand-in logs it. */
    fun setTranslationStatus(status: String) = logger.info { status }

    fun isDefaultLocale(locale: Locale) = locale.language == ILocalizer.DEFAULT_LOCALE.language
}
