/*
 * Supplies a no-argument predicate that always returns true.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object TimeTrackingActivityRestDocClosure1x5x9x2 : () -> Boolean {
    override fun invoke() = true
}
