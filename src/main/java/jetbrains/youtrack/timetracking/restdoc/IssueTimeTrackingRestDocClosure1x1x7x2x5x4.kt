/*
 * Supplies a one-sentence method summary and ignores the builder, so it always returns the same
 * string.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueTimeTrackingRestDocClosure1x1x7x2x5x4 : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any = "Update the specific work item of the issue."
}
