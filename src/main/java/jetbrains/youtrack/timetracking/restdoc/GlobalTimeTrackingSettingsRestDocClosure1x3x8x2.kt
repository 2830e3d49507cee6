/*
 * Returns the fixed description of the autoAttached flag, where true means the type is added when
 * a project enables time tracking.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalTimeTrackingSettingsRestDocClosure1x3x8x2 : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder) =
        "If true, this work item type is automatically added to a project, when you enable the time tracking for it."
}
