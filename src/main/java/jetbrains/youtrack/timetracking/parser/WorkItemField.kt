package jetbrains.youtrack.timetracking.parser

import jetbrains.youtrack.parser.api.PrefixIterableKey

// "has: work": issues with work items; the field of the work item activity category
class WorkItemField(treeKey: PrefixIterableKey<*>) : BuiltInWorkItemField(treeKey) {
    override val l10nKey: String
        get() = "TimeTracking.work"

    override val fieldFilter: BaseWorkFieldFilter = WorkFieldFilter()
}
