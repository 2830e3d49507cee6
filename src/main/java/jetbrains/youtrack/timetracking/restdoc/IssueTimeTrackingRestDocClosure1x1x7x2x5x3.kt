/*
 * Wraps the captured idDoc as a no-argument function that returns it unchanged.
 */
package jetbrains.youtrack.timetracking.restdoc

class IssueTimeTrackingRestDocClosure1x1x7x2x5x3(private val idDoc: String) : () -> String {
    override fun invoke(): String = idDoc
}
