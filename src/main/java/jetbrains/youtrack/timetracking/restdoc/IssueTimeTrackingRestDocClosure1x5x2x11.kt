/*
 * Fills a query parameter's documentation with paragraphs and a list of the ways a user can be
 * identified. The opening paragraph comes from another closure, and the closing note explains how
 * to ask for several users.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodQueryParameter
import jetbrains.youtrack.gaprest.doc.model.li
import jetbrains.youtrack.gaprest.doc.model.list
import jetbrains.youtrack.gaprest.doc.model.p

// Documentation of the "author" query parameter.
internal object IssueTimeTrackingRestDocClosure1x5x2x11 : (GapMethodQueryParameter) -> Unit {
    override fun invoke(queryParameter: GapMethodQueryParameter) {
        queryParameter.doc {
            // The first paragraph's text is supplied by a separate builder closure rather than an
            // inline string.
            p(IssueTimeTrackingRestDocClosure1x5x2x11x1x1)
            p { "Possible values:" }
            // Each item names one accepted form of user value.
            list {
                li { "Database ID of the user." }
                li { "Login of the user." }
                li { "<code>ringId</code> value, or the ID of the user in Hub." }
                li { "<code>me</code> value for the currently logged in user." }
            }
            // Several authors are requested by repeating the parameter once per value.
            p { "Include a separate <code>author</code> parameter in your request URI for each author value that you want to see in the response." }
        }
    }
}
