/*
 * Registers the localized "minus" and "plus" words as keys of the relative-date prefix tree, each
 * with a trailing space, mapping minus to RelativeDatePeriodIterable(false) and plus to
 * RelativeDatePeriodIterable(true). install seeds the keys for the application locale, and
 * toLocale swaps them when the locale changes. The default-locale words are registered in every
 * case, beside any localized ones.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import java.util.Locale

import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.IWord
import jetbrains.youtrack.parser.api.PrefixIterable
import jetbrains.youtrack.parser.impl.WordStringUtil
import jetbrains.charisma.persistent.xdApplicationMetaData

import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component open class RelativeDatePeriodTreeInstaller(@Autowired treeKey: RelativeDateTreeKey) :
        PrefixTreeInstaller<RelativeDatePeriodFieldValue, PrefixIterable<RelativeDatePeriodFieldValue>>(treeKey), IPrefixTreeInstaller, ITranslator {
    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        // Removal must come before adding, because both steps touch the default-locale keys. In
        // the reverse order a locale switch would leave the default words removed.
        removeAll(fromLocale)
        addAll(toLocale)
    }

    override val ordinal: Int get() = 100

    override fun install() {
        addAll(xdApplicationMetaData.locale)
    }

    /**
     * Mirrors addAll key for key, with a null value. When the locale is the default one, only the
     * two default keys are removed.
     */
    private fun removeAll(locale: Locale) {
        if (!localizationService.isDefaultLocale(locale)) {
            remove(treeKey, localizer.getMsgInLocale("date.search.minus", locale) + " ", null)
            remove(treeKey, localizer.getMsgInLocale("date.search.plus", locale) + " ", null)
        }
        remove(treeKey, localizer.getMsgInLocale("date.search.minus", ILocalizer.DEFAULT_LOCALE) + " ", null)
        remove(treeKey, localizer.getMsgInLocale("date.search.plus", ILocalizer.DEFAULT_LOCALE) + " ", null)
    }

    /**
     * Adds two keys for the default locale and four for any other locale.
     */
    private fun addAll(locale: Locale) {
        if (!localizationService.isDefaultLocale(locale)) {
            // The trailing space is part of the key, so the bare word alone is not a registered
            // key.
            add(treeKey, localizer.getMsgInLocale("date.search.minus", locale) + " ", RelativeDatePeriodIterable(false))
            add(treeKey, localizer.getMsgInLocale("date.search.plus", locale) + " ", RelativeDatePeriodIterable(true))
        }
        // Added whatever the locale is, so default-language input keeps working next to the
        // localized words.
        add(treeKey, localizer.getMsgInLocale("date.search.minus", ILocalizer.DEFAULT_LOCALE) + " ", RelativeDatePeriodIterable(false))
        add(treeKey, localizer.getMsgInLocale("date.search.plus", ILocalizer.DEFAULT_LOCALE) + " ", RelativeDatePeriodIterable(true))
    }

    /**
     * Splits the key into words through WordStringUtil, with both flags off.
     */
    override fun toWords(key: String?): List<IWord> {
        return WordStringUtil.toWords(key, false, false)
    }
}
