/*
 * Supplies true as the nullable-Boolean default, so sorting is ascending unless stated otherwise.
 */
package jetbrains.youtrack.timetracking.gaprest

internal object WorkItemsFilterSortAscendingDefault : () -> Boolean? {
    override fun invoke() = true
}
