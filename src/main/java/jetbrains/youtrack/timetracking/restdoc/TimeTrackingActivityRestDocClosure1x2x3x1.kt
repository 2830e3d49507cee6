/*
 * Returns a constant description, containing HTML code tags, for the id of an author change, and
 * ignores the builder.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x2x3x1: (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "The ID of the change in the <code>author</code> attribute of a work item."
}
