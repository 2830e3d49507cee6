/*
 * Returns a fixed sentence describing the user the work is attributed to, without reading the
 * builder argument.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueTimeTrackingRestDocClosure1x3x6x2 : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The user to whom the work is attributed in the work item."
    }
}
