/*
 * Documents a query parameter by passing the shared closure
 * IssueTimeTrackingRestDocClosure1x5x2x12x1 to its doc call.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

internal object IssueTimeTrackingRestDocClosure1x5x2x12 : Function1<GapMethodQueryParameter, Unit> {
    override fun invoke(queryParameter: GapMethodQueryParameter) {
        queryParameter.doc(IssueTimeTrackingRestDocClosure1x5x2x12x1)
    }
}
