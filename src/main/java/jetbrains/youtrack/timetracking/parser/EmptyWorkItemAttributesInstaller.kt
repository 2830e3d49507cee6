/*
 * Keeps the search prefix tree in step with work item attribute prototypes by adding or removing
 * their empty values under one tree key. install and uninstall walk every prototype, while add and
 * remove handle a single one and default to the server locale. Both sides build their names
 * through getEmptyValues, so removal only finds what was added if it is given the same locale.
 */
package jetbrains.youtrack.timetracking.parser

import java.util.Locale

import jetbrains.charisma.parser.filter.PrefixTreeInstaller
import jetbrains.youtrack.core.l10n.ILocalizer
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype

import kotlinx.dnq.query.asSequence

class EmptyWorkItemAttributesInstaller(treeKey: WorkItemsAttributesTreeKey) : PrefixTreeInstaller<XdWorkItemAttributePrototype, EmptyWorkItemAttributeValue>(treeKey) {

    override fun createFieldValue(entity: XdWorkItemAttributePrototype, matchingStart: Int): EmptyWorkItemAttributeValue {
        return EmptyWorkItemAttributeValue(entity, localizer.serverLocale, true)
    }

    fun install(locale: Locale) {
        XdWorkItemAttributePrototype.all().asSequence().forEach { field: XdWorkItemAttributePrototype ->
            add(field, locale)
        }
    }

    fun add(field: XdWorkItemAttributePrototype, locale: Locale = localizer.serverLocale) {
        field.getEmptyValues(locale).forEach { emptyValue ->
            add(treeKey, emptyValue.name, emptyValue)
        }
    }

    fun remove(field: XdWorkItemAttributePrototype, locale: Locale = localizer.serverLocale) {
        field.getEmptyValues(locale).forEach { emptyValue ->
            remove(treeKey, emptyValue.name) {
                // Entries must match by name and belong to this prototype. Another attribute whose
                // empty value has the same localized name stays in the tree.
                it is EmptyWorkItemAttributeValue && it.prototype == field
            }
        }
    }

    fun uninstall(locale: Locale) {
        for (field in XdWorkItemAttributePrototype.all().asSequence()) {
            remove(field, locale)
        }
    }

    fun XdWorkItemAttributePrototype.getEmptyValues(locale: Locale): List<EmptyWorkItemAttributeValue> {
        return arrayListOf<EmptyWorkItemAttributeValue>().apply {
            this += EmptyWorkItemAttributeValue(this@getEmptyValues, locale, true)
            // In a locale other than the default, a second value with the default-locale name is
            // added, with shouldSuggest set to false.
            if (!localizationService.isDefaultLocale(locale)) {
                this += EmptyWorkItemAttributeValue(this@getEmptyValues, ILocalizer.DEFAULT_LOCALE, false)
            }
        }
    }
}
