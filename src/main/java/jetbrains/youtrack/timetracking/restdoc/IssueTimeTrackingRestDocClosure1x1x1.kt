/*
 * Supplies the fixed name "IssueTimeTracking" as a no-argument string function.
 */
package jetbrains.youtrack.timetracking.restdoc

internal object IssueTimeTrackingRestDocClosure1x1x1 : () -> String {
    override fun invoke(): String = "IssueTimeTracking"
}
