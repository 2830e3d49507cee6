/*
 * Returns the fixed description for reading one work item type by ID; the builder argument is
 * ignored.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object GlobalTimeTrackingSettingsRestDocClosure1x4x4x4x3 : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "Read a work item type with a specific ID."
}
