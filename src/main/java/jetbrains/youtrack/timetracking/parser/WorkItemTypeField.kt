package jetbrains.youtrack.timetracking.parser

// "work type: <type>": issues with work items of the type, or of no type
class WorkItemTypeField(workTypesTreeKey: WorkTypesTreeKey) : BuiltInWorkItemField(workTypesTreeKey) {
    override val l10nKey: String
        get() = "WorkItemTypeField.work_type"

    override val fieldFilter: BaseWorkFieldFilter = WorkItemTypeFieldFilter()
}
