/*
 * Documents a query parameter as a millisecond timestamp for the start of the interval in which
 * work items were updated.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

internal object IssueTimeTrackingRestDocClosure1x5x2x9 : Function1<GapMethodQueryParameter, Unit> {
    override fun invoke(queryParameter: GapMethodQueryParameter) {
        queryParameter.doc {
            "A timestamp in milliseconds indicating the start of the interval during which work items were updated."
        }
    }
}
