/*
 * Returns a fixed description of the added types list and never uses the builder it is passed.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x5x9x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "List of added types in the work item."
}
