/*
 * Returns the constant description of the added work items, whatever builder is passed.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x1x9x1: (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder) = "The list of added work items."
}
