/*
 * Returns a fixed sentence describing a work item's list of attributes; the builder argument is
 * never read.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueTimeTrackingRestDocClosure1x3x26x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "The list of attributes of the work item."
    }
}
