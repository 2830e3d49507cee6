/*
 * Returns the fixed text naming the Read Work Item permission that is required, and its builder
 * argument is never read.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalTimeTrackingSettingsRestDocClosure1x4x2x1 : (GapDocStringBuilder) -> Any {
    override operator fun invoke(permissions: GapDocStringBuilder) =

        "Requires permissions: Read Work Item"
}
