package jetbrains.youtrack.timetracking.gaprest

internal object WorkItemsFilterCreatedStartClosure2: () -> Long? {
    override fun invoke() = 0.toLong()
}
