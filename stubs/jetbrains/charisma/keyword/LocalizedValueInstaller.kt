// Stand-in for YouTrack's search-query installers: puts a value named by a bundle message (e.g. "No type") into a
// prefix tree, in a locale and, if that is not the default one, in the default locale too.
package jetbrains.charisma.keyword

import jetbrains.charisma.parser.filter.BaseEmptyFieldValue
import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.PrefixIterableKey
import java.util.Locale

abstract class LocalizedValueInstaller<E, V : BaseEmptyFieldValue<E>>(treeKey: PrefixIterableKey<*>) : PrefixTreeInstaller<E, V>(treeKey) {
    // The bundle key of the value's name.
    abstract val key: String

    abstract fun createValue(locale: Locale, shouldSuggest: Boolean): V

    open val ordinal: Int get() = 100

    fun install() = install(localizer.serverLocale)

    fun install(locale: Locale) {
        val value = createValue(locale, true)
        add(treeKey, value.name, value)
        if (!localizationService.isDefaultLocale(locale)) {
            val defaultValue = createValue(ILocalizer.DEFAULT_LOCALE, false)
            add(treeKey, defaultValue.name, defaultValue)
        }
    }

    fun uninstall(locale: Locale) {
        val ownValue = createValue(locale, true).javaClass
        remove(treeKey, localizer.getMsgInLocale(key, locale)) { ownValue.isInstance(it) }
        remove(treeKey, localizer.getMsgInLocale(key, ILocalizer.DEFAULT_LOCALE)) { ownValue.isInstance(it) }
    }
}
