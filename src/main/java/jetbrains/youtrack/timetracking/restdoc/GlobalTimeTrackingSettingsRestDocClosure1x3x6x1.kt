/*
 * Returns true on every call, reading no input and keeping no state.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object GlobalTimeTrackingSettingsRestDocClosure1x3x6x1 : () -> Boolean {
    override operator fun invoke() = true
}
