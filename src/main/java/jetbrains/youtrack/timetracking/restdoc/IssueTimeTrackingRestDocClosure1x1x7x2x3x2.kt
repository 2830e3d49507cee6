/*
 * Returns the idDoc string captured at construction, unchanged, on each call.
 */
package jetbrains.youtrack.timetracking.restdoc

internal class IssueTimeTrackingRestDocClosure1x1x7x2x3x2(private val idDoc: String) : () -> String {
    override fun invoke(): String = idDoc
}
