/*
 * Supplies a fixed description string for the working-days-per-week count, identical on every
 * call.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalTimeTrackingSettingsRestDocClosure1x2x12x3 : (GapDocStringBuilder) -> Any {
    override fun invoke(dsb: GapDocStringBuilder): Any {
        return "Number of working days a week."
    }
}
