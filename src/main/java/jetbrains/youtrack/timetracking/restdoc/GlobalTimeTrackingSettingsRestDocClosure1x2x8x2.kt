/*
 * Supplies the working-days description; with Sunday as 0, a Monday-to-Friday week is indexes 1
 * through 5.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalTimeTrackingSettingsRestDocClosure1x2x8x2 : (GapDocStringBuilder) -> Any {
    override fun invoke(dsb: GapDocStringBuilder): Any {
        return "The indexes of the days of the week that are counted as working days. Sunday's index is 0, Monday's index is 1 and so on."
    }
}
