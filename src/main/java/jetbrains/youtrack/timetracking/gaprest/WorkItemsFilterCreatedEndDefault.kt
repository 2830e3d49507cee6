/*
 * Supplies Long.MAX_VALUE minus one as the nullable-Long default for the created-range end.
 */
package jetbrains.youtrack.timetracking.gaprest

internal object WorkItemsFilterCreatedEndDefault: () -> Long? {
    override fun invoke() = Long.MAX_VALUE - 1
}
