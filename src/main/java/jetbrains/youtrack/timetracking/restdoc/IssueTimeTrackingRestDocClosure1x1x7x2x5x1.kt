/*
 * Returns a fixed permission note and ignores the builder, so the text never varies.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueTimeTrackingRestDocClosure1x1x7x2x5x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any =
        "Requires Update Work Item permission if work item was created by the user and Update Not Own Work Item otherwise."
}
