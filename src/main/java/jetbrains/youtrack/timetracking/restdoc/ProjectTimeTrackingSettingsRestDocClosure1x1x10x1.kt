/*
 * Condition function that always returns true and takes no input.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x10x1 : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
