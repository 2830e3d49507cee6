package jetbrains.youtrack.timetracking.gaprest

internal object WorkItemsFilterUpdatedStartClosure2: () -> Long? {
    override fun invoke() = 0.toLong()
}
