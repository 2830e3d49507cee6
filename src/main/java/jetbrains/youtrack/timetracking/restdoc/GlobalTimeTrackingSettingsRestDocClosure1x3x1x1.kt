/*
 * Supplies a fixed one-sentence description of a work type, returned unchanged on every
 * invocation.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalTimeTrackingSettingsRestDocClosure1x3x1x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(dsb: GapDocStringBuilder): Any {
        return "Represents a work type that can be assigned to a work item."
    }
}
