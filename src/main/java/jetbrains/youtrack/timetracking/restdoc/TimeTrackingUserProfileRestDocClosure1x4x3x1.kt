/*
 * A no-argument predicate with no condition to check: it returns true on every call.
 */
package jetbrains.youtrack.timetracking.restdoc

public object TimeTrackingUserProfileRestDocClosure1x4x3x1 : ( () -> Boolean) {
    public override fun invoke(): Boolean {
        return true
    }
}
