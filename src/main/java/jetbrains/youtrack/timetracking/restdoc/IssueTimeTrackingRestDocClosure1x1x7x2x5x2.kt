/*
 * Sets a query parameter's doc to the mute-notifications note. The string matches, word for word,
 * the one written inline in IssueTimeTrackingRestDocClosure1x1x7x2x4.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

object IssueTimeTrackingRestDocClosure1x1x7x2x5x2 : (GapMethodQueryParameter) -> Unit {
    override fun invoke(param: GapMethodQueryParameter): Unit = with(param) {
        doc {
            "Set this parameter to <code>true</code> if no notifications should be sent on changes made by this request. This doesn't mute notifications sent by any workflow rules. Using this parameter requires <control>Apply Commands Silently</control> permission in all projects affected by the request. Available since 2021.3."
        }
    }
}
