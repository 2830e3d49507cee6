/*
 * Gives a work item search field its display name and its query aliases from one localization key
 * that each subclass supplies. The display name uses the server locale, and the aliases are built
 * for whatever locale is requested.
 */
package jetbrains.youtrack.timetracking.parser

import java.util.Locale

import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.parser.api.PrefixIterableKey

import kotlin.collections.arrayListOf

abstract class BuiltInWorkItemField : BaseWorkItemField {
    constructor(keys: Iterable<PrefixIterableKey<*>>) : super(keys)
    constructor(treeKey: PrefixIterableKey<*>) : this(listOf(treeKey))

    abstract val l10nKey: String

    override val presentation: String
        get() = localizer.getMsgInLocale(l10nKey, localizer.serverLocale)

    override fun createAliases(locale: Locale): Iterable<FieldAlias> {
        val presentation = localizer.getMsgInLocale(l10nKey, locale)
        val aliases = arrayListOf(FieldAlias(0, presentation, *aliasFlags))
        // In a locale other than the default, the default-locale text is added as a second alias,
        // but only when it differs. A query typed in the default language still resolves, and no
        // duplicate alias is created.
        if (!localizationService.isDefaultLocale(locale)) {
            val defaultPresentation = localizer.getDefaultMsg(l10nKey)
            if (presentation != defaultPresentation) {
                aliases.add(FieldAlias(0, defaultPresentation, false, *aliasFlags))
            }
        }
        return aliases
    }
}
