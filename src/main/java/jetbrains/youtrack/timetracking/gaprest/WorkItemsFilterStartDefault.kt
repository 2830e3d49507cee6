/*
 * Supplies zero as the nullable-Long default for the range start.
 */
package jetbrains.youtrack.timetracking.gaprest

internal object WorkItemsFilterStartDefault: () -> Long? {
    override fun invoke() = 0.toLong()
}
