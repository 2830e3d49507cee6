package jetbrains.youtrack.timetracking.gaprest

internal object WorkItemsFilterUpdatedEndClosure2: () -> Long? {
    override fun invoke() = Long.MAX_VALUE - 1
}
