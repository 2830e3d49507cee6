/*
 * Returns a fixed description, containing HTML code tags, of a change to a work item's duration.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x3x1: (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Represents a change in the <code>duration</code> attribute of a work item."
}
