/*
 * A no-argument function that always returns true, whatever the state.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object TimeTrackingUserProfileRestDocClosure1x1x5x1 : () -> Boolean {
    override fun invoke() = true
}
