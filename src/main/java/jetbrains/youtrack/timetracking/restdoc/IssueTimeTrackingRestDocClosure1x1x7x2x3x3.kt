/*
 * Returns the fixed description for getting one specific work item; the builder is unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueTimeTrackingRestDocClosure1x1x7x2x3x3 : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any =
        "Get the specific work item of the issue."
}
