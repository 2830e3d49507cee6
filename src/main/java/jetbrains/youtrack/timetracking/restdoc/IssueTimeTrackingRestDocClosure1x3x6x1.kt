/*
 * A singleton no-argument function that returns true every time it is invoked.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object IssueTimeTrackingRestDocClosure1x3x6x1 : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
