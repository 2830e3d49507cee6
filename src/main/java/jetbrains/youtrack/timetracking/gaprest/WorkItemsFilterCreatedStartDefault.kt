/*
 * Supplies zero as the nullable-Long default for the created-range start.
 */
package jetbrains.youtrack.timetracking.gaprest

internal object WorkItemsFilterCreatedStartDefault: () -> Long? {
    override fun invoke() = 0.toLong()
}
