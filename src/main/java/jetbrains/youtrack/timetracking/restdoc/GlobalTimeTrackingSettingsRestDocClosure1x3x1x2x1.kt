/*
 * Supplies the fixed lead-in sentence for a list of related resources, the same text on every
 * call.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalTimeTrackingSettingsRestDocClosure1x3x1x2x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(dsb: GapDocStringBuilder): Any {
        return "Below you can find the list of resources that let you work with this entity."
    }
}
