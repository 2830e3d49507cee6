package jetbrains.youtrack.timetracking.parser

import jetbrains.youtrack.api.parser.CustomTreeKey

// "has: work": issues with work items
class WorkItemField(customTreeKey: CustomTreeKey) : BuiltInWorkItemField(customTreeKey) {
    override val l10nKey: String
        get() = "TimeTracking.work"

    override val fieldFilter: BaseWorkFieldFilter = WorkFieldFilter()
}
