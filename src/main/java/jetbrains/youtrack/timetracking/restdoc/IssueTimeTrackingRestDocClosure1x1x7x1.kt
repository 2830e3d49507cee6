/*
 * Returns a fixed description string for the work item collection; the builder argument goes
 * unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueTimeTrackingRestDocClosure1x1x7x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any =
        "Collection of work items of the issue."
}
