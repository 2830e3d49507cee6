// Stand-in for YouTrack's localizer: reads the plugin's message bundle (localization/timetracking.properties).
package jetbrains.youtrack.core.l10n

import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.core.security.loggedInUserOrNull
import java.text.MessageFormat
import java.util.Locale
import java.util.Properties

interface ILocalizer {
    fun localizedMsg(key: String, vararg args: Any?): String
    fun getMsgInLocale(key: String, locale: Locale, vararg args: Any?): String

    companion object {
        val DEFAULT_LOCALE: Locale = Locale.ENGLISH
    }
}

object localizer : ILocalizer {
    private val messages = Properties().apply {
        localizer::class.java.getResourceAsStream("/localization/timetracking.properties")?.reader(Charsets.UTF_8)?.use { load(it) }
    }

    val serverLocale: Locale get() = ILocalizer.DEFAULT_LOCALE

    /** The locale of the current user (the application's, as the stand-in's profiles keep none). */
    val locale: Locale get() = userProfileService.getGeneralUserProfile(loggedInUserOrNull).locale

    override fun localizedMsg(key: String, vararg args: Any?): String = getMsgInLocale(key, serverLocale, *args)

    /** One bundle, in English: a message unknown to it answers its key. */
    override fun getMsgInLocale(key: String, locale: Locale, vararg args: Any?): String {
        val pattern = messages.getProperty(key) ?: return key
        return if (args.isEmpty()) MessageFormat(pattern, locale).format(emptyArray<Any>()) else MessageFormat(pattern, locale).format(args)
    }

    fun getDefaultMsg(key: String, vararg args: Any?) = localizedMsg(key, *args)

    fun localizedMsgInServerLocale(key: String, vararg args: Any?) = localizedMsg(key, *args)
}

class LocalizationObject(val key: String, val args: Array<Any?> = emptyArray()) {
    val message: String get() = localizer.localizedMsg(key, *args)
    override fun toString() = message
}

open class LocalizedLogicException(val localizationObject: LocalizationObject) :
    jetbrains.youtrack.core.LogicException(localizationObject.message)
