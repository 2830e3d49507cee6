/*
 * Supplies Long.MAX_VALUE minus one as the nullable-Long default for the updated-range end.
 */
package jetbrains.youtrack.timetracking.gaprest

internal object WorkItemsFilterUpdatedEndDefault: () -> Long? {
    override fun invoke() = Long.MAX_VALUE - 1
}
