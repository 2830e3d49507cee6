/*
 * Returns a fixed description, containing HTML code tags, of a change to a work item's author.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x2x1: (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Represents a change in the <code>author</code> attribute of a work item."
}
