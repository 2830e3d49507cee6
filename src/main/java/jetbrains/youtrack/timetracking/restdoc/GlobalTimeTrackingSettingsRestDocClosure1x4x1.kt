/*
 * Returns the fixed one-sentence description of the system-wide time tracking settings resource,
 * and the builder argument is unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalTimeTrackingSettingsRestDocClosure1x4x1 : (GapDocStringBuilder) -> Any {
    override operator fun invoke(doc: GapDocStringBuilder) =
        "This resource lets you configure system-wide time tracking settings."
}
