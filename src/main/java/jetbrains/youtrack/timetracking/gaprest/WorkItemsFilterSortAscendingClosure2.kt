package jetbrains.youtrack.timetracking.gaprest

internal object WorkItemsFilterSortAscendingClosure2 : () -> Boolean? {
    override fun invoke() = true
}
