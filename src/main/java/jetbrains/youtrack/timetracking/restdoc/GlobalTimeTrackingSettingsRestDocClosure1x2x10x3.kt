/*
 * Supplies a fixed description string for the first-day-of-week index, returned unchanged on every
 * call.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalTimeTrackingSettingsRestDocClosure1x2x10x3 : (GapDocStringBuilder) -> Any {
    override fun invoke(dsb: GapDocStringBuilder): Any {
        return "Index of the first day of week. It depends on server locale."
    }
}
