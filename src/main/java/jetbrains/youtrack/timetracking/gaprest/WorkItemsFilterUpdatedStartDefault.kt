/*
 * Supplies zero as the nullable-Long default for the updated-range start.
 */
package jetbrains.youtrack.timetracking.gaprest

internal object WorkItemsFilterUpdatedStartDefault: () -> Long? {
    override fun invoke() = 0.toLong()
}
