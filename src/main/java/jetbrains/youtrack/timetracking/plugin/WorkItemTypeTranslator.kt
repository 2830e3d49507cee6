/*
 * Renames the default work item types when the locale changes. For each default id, it finds the
 * type whose name equals the old locale's text and gives it the new locale's text.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.youtrack.api.l10n.BaseTranslator
import jetbrains.youtrack.api.l10n.ITranslator
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.isEmpty
import org.springframework.stereotype.Service
import java.util.Locale

@Service
class WorkItemTypeTranslator : BaseTranslator(), ITranslator {
    override fun toLocale(fromLocale: Locale, toLocale: Locale) {
        XdWorkItemType.defaultTypeNamesIds.forEach({
            id ->
            val oldName = getInLocale(id, fromLocale)
            val type = XdWorkItemType.filter({ it.name eq oldName }).firstOrNull()
            if (type != null) {
                val newName = getInLocale(id, toLocale)
                // The rename is skipped if any type already has the new name, so no two types
                // share it. A type that was renamed by hand no longer matches the old text and
                // stays as it is.
                if (XdWorkItemType.all().filter({it.name eq newName}).isEmpty) {
                    type.name = newName
                }
            }
        })
    }

    override val ordinal: Int get() {
        return 50
    }
}
