/*
 * Supplies the fixed description sentence for the resource that works with an issue's work items,
 * ignoring the builder.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueTimeTrackingRestDocClosure1x1x7x2x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any =
        "This resource lets you work with work items in the specific issue."
}
