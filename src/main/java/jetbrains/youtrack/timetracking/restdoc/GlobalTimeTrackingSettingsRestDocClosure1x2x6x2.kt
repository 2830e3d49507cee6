/*
 * Supplies the minutes-per-day description, whose example 480 equals 8 hours times 60 minutes.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalTimeTrackingSettingsRestDocClosure1x2x6x2 : (GapDocStringBuilder) -> Any {
    override fun invoke(dsb: GapDocStringBuilder): Any {
        return "Number of minutes per working day. For example, for an 8-hour day, it would be 480."
    }
}
