/*
 * Returns the fixed description text for the work item type id, ignoring the builder it receives.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalTimeTrackingSettingsRestDocClosure1x3x4x1 : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder) = "The ID of the work item type."
}
