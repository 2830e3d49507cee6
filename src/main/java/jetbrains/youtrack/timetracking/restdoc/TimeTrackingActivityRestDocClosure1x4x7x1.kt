/*
 * Supplies a fixed description of how the interval is shown according to the user's duration
 * format and locale, and never uses its builder argument.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x4x7x1 : Function1<GapDocStringBuilder, Any> {
    override fun invoke(it: GapDocStringBuilder): Any =
        "Presentation of the time interval according to the user settings of duration format and user locale."
}
