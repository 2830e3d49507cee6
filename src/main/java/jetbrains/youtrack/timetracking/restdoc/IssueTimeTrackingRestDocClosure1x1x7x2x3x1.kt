/*
 * Returns a fixed sentence naming the issue access and Read Work Item permission needed, ignoring
 * the builder.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueTimeTrackingRestDocClosure1x1x7x2x3x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any =
        "Requires access to the issue work item is added to and Read Work Item permission."
}
