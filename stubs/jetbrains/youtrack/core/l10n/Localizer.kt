// Stand-in for YouTrack's localizer: reads the plugin's message bundle (localization/timetracking.properties) in the system
// language (localization/timetracking_<language>.properties over the English one).
package jetbrains.youtrack.core.l10n

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.security.loggedInUserOrNull
import java.text.MessageFormat
import java.util.Locale
import java.util.Properties
import java.util.concurrent.ConcurrentHashMap

interface ILocalizer {
    fun localizedMsg(key: String, vararg args: Any?): String
    fun getMsgInLocale(key: String, locale: Locale, vararg args: Any?): String

    companion object {
        val DEFAULT_LOCALE: Locale = Locale.ENGLISH
    }
}

object localizer : ILocalizer {
    private val english = bundle("", null) ?: Properties()
    private val bundles = ConcurrentHashMap<String, Properties>()

    private fun bundle(suffix: String, defaults: Properties?): Properties? =
        localizer::class.java.getResourceAsStream("/localization/timetracking$suffix.properties")?.reader(Charsets.UTF_8)
            ?.use { reader -> Properties(defaults).apply { load(reader) } }

    /** The messages in [locale]'s language, each missing one in English. */
    private fun messages(locale: Locale): Properties =
        if (locale.language == ILocalizer.DEFAULT_LOCALE.language) english
        else bundles.getOrPut(locale.language) { bundle("_" + locale.language, english) ?: english }

    /** Whether the bundle has [locale]'s language. */
    fun hasLanguage(locale: Locale) = messages(locale) !== english || locale.language == ILocalizer.DEFAULT_LOCALE.language

    /** The system language, chosen by the administrator. */
    val serverLocale: Locale get() = xdApplicationMetaData.locale

    /** The locale of the current user (the application's, as the stand-in's profiles keep none). */
    val locale: Locale get() = userProfileService.getGeneralUserProfile(loggedInUserOrNull).locale

    override fun localizedMsg(key: String, vararg args: Any?): String = getMsgInLocale(key, serverLocale, *args)

    /** A message unknown to the bundle answers its key. */
    override fun getMsgInLocale(key: String, locale: Locale, vararg args: Any?): String {
        val pattern = messages(locale).getProperty(key) ?: return key
        return if (args.isEmpty()) MessageFormat(pattern, locale).format(emptyArray<Any>()) else MessageFormat(pattern, locale).format(args)
    }

    fun getDefaultMsg(key: String, vararg args: Any?) = getMsgInLocale(key, ILocalizer.DEFAULT_LOCALE, *args)

    fun localizedMsgInServerLocale(key: String, vararg args: Any?) = localizedMsg(key, *args)
}

class LocalizationObject(val key: String, val args: Array<Any?> = emptyArray()) {
    val message: String get() = localizer.localizedMsg(key, *args)
    override fun toString() = message
}

open class LocalizedLogicException(val localizationObject: LocalizationObject) :
    jetbrains.youtrack.core.LogicException(localizationObject.message)
