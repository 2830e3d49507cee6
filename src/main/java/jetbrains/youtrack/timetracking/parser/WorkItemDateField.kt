package jetbrains.youtrack.timetracking.parser

import jetbrains.youtrack.parser.api.PrefixIterableKey
import jetbrains.youtrack.spring.runtime.ServiceLocator

// "work date: <date | a .. b | {minus 1w}>": issues with work items dated within the period
class WorkItemDateField : BuiltInWorkItemField(listOf("dateTreeKey", "relativeDateTreeKey", "openRangeTreeKey").map { ServiceLocator.getBean(it) as PrefixIterableKey<*> }) {
    override val l10nKey: String
        get() = "WorkItemDateField.work_date"

    override val fieldFilter: BaseWorkFieldFilter = WorkDateFieldFilter()
}
