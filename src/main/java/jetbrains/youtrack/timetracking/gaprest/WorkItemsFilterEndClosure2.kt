package jetbrains.youtrack.timetracking.gaprest

internal object WorkItemsFilterEndClosure2 : () -> Long? {
    override fun invoke() = Long.MAX_VALUE - 1
}
