/*
 * Documents the issue search query parameter. The doc lambda builds a link labelled refText
 * through queryParameter.ref, and returns a sentence that embeds that link as the parameter's
 * description.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter

internal object IssueTimeTrackingRestDocClosure1x5x2x2 : Function1<GapMethodQueryParameter, Unit> {
    override fun invoke(queryParameter: GapMethodQueryParameter) {
        queryParameter.doc {
            val refText = "Search Query Reference"
            val ref = queryParameter.ref(
                refText,
                "https://www.jetbrains.com/help/youtrack/cloud/?Search-and-Command-Attributes"
            )
            "Issue search query. Read more about the search syntax here: $ref".toString()
        }
    }
}
