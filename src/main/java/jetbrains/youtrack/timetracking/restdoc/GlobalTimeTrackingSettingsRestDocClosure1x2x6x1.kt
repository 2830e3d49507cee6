/*
 * Predicate that returns true on every call, with no condition checked.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object GlobalTimeTrackingSettingsRestDocClosure1x2x6x1 : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
