/*
 * Fills a GapMethodDocRef with a description line and a sample holding a request URI and response
 * body.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class IssueTimeTrackingRestDocClosure1x1x7x2x2(
    private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(methodRef: GapMethodDocRef) {
        methodRef.doc { "Get the list of all work items of the specific issue." }
        methodRef.sample {
            uri { "https://example.youtrack.cloud/api/issues/2-35/timeTracking/workItems?fields=author(id,name),creator(id,name),date,duration(id,minutes,presentation),id,name,text,type(id,name)" }
            // The body comes from the constructor's container via readFile, so that sample file
            // must be readable through it.
            responseBody { container.readFile("get-issues-id-workitems.json") }
        }
    }
}
