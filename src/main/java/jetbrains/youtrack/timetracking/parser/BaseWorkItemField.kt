/*
 * Defines the base for query fields backed by work items. It supplies tree keys, localized aliases
 * and a filter that applies only to issues. Aliases are cached for one locale and can be rebuilt
 * for another. Subclasses provide the filter and the alias factory.
 */
package jetbrains.youtrack.timetracking.parser

import java.util.Locale
import jetbrains.charisma.keyword.BaseField
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.parser.AliasFlag
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IFieldFilter
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.parser.api.PrefixIterableKey
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType

abstract class BaseWorkItemField(protected val keys: Iterable<PrefixIterableKey<*>>) : BaseField() {

    open val aliasFlags: Array<AliasFlag> = arrayOf(AliasFlag.PRESENTATION, AliasFlag.FILTER)

    // Created lazily for the server locale on first access
    private var _aliases: Iterable<FieldAlias>? = null
        get() {
            // On first read, the aliases are built for the server locale and kept. This is why
            // getAliases can rely on a non-null value.
            if (field == null) {
                field = createAliases(localizer.serverLocale)
            }
            return field
        }

    override val isMultivalue: Boolean
        get() = false

    abstract val fieldFilter: BaseWorkFieldFilter

    override fun getTreeKeys(ctx: IContext) = keys
    override fun getAliases() = _aliases!!
    /**
     * This builds fresh aliases for the given locale without changing the cached ones.
     */
    fun getAliases(locale: Locale) = createAliases(locale)

    /**
     * Only the issue entity type gets the filter; any other type gets null. The cast is sound
     * because fieldFilter filters XdIssue.
     */
    override fun <T : XdEntity> getFilter(entityType: XdEntityType<out T>): IFieldFilter<T>? = when (entityType) {
        XdIssue -> {
            @Suppress("UNCHECKED_CAST")
            fieldFilter as IFieldFilter<T>
        }
        else -> null
    }

    protected abstract fun createAliases(locale: Locale): Iterable<FieldAlias>

    /**
     * This replaces the cached aliases, so later getAliases calls use the new locale.
     */
    fun updateAliases(toLocale: Locale) {
        _aliases = createAliases(toLocale)
    }
}
