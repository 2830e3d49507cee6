/*
 * A no-argument function that returns true on every call.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object TimeTrackingActivityRestDocClosure1x1x7x2: () -> Boolean {
    override fun invoke() = true
}
