/*
 * Returns the fixed description text for the work item type name, ignoring the builder.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalTimeTrackingSettingsRestDocClosure1x3x6x2 : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder) = "The name of the work item type."
}
