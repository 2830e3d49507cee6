/*
 * Supplies a fixed description of a change in an issue's work item list, and the builder argument
 * is ignored.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x1x1: (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "Represents a change in a list of work items in an issue."
}
