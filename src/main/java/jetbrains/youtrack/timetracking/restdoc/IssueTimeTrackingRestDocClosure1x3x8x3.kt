/*
 * Returns a fixed sentence describing the user who added the work item, without reading the
 * builder argument.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueTimeTrackingRestDocClosure1x3x8x3 : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The user who added the work item to the issue."
    }
}
