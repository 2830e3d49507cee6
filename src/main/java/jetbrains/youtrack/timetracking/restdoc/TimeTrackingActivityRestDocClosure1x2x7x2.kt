/*
 * Returns true on every invocation and takes no arguments.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object TimeTrackingActivityRestDocClosure1x2x7x2: () -> Boolean {
    override fun invoke() = true
}
