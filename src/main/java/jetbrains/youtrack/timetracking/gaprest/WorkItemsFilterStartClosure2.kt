package jetbrains.youtrack.timetracking.gaprest

internal object WorkItemsFilterStartClosure2: () -> Long? {
    override fun invoke() = 0.toLong()
}
