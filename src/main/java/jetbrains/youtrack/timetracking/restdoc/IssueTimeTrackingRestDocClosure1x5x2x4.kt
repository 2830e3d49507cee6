/*
 * Documents the end-date query parameter. The doc lambda's text matches the start-date text and
 * also asks for a YYYY-MM-DD date string.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

internal object IssueTimeTrackingRestDocClosure1x5x2x4 : Function1<GapMethodQueryParameter, Unit> {
    override fun invoke(queryParameter: GapMethodQueryParameter) {
        queryParameter.doc {
            "The end date of the time interval where the work item dates belong. " +
                "Accepts a date in a string format: <code>YYYY-MM-DD</code>."
        }
    }
}
