/*
 * Installs the localized empty work type value into the work types tree, building each value from
 * a locale and a suggestion flag under the fixed message key.
 */
package jetbrains.youtrack.timetracking.parser

import java.util.Locale

import jetbrains.charisma.keyword.LocalizedValueInstaller
import jetbrains.youtrack.api.parser.IPrefixTreeInstaller
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

open class EmptyWorkTypeInstaller(workTypesTreeKey: WorkTypesTreeKey) : LocalizedValueInstaller<XdWorkItemType, EmptyWorkTypeFieldValue>(workTypesTreeKey), IPrefixTreeInstaller {

    override fun createValue(locale: Locale, shouldSuggest: Boolean): EmptyWorkTypeFieldValue {
        return EmptyWorkTypeFieldValue(locale, shouldSuggest)
    }

    override val key: String
        get() = "WorkItemType.No_type"
}
