/*
 * Gives the constant description of the removed work items, and the builder goes unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x1x7x1: (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "The list of removed work items."
}
