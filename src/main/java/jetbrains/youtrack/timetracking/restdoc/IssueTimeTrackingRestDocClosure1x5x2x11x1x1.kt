/*
 * Returns a fixed sentence describing how work items are filtered by their author; the builder
 * argument is ignored.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueTimeTrackingRestDocClosure1x5x2x11x1x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Lets you filter work items by their author."
    }
}
