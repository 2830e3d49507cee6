/*
 * Returns the fixed description for adding an existing work item type to a project. The builder is
 * unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x3x1x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Add an existing work item type to the project. To create a new work item type, use the System Time Tracking Settings."
    }
}
