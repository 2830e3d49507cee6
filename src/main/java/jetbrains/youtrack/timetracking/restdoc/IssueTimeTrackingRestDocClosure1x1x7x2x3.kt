/*
 * Builds the REST documentation for one method by calling builder functions on the given method
 * reference. It declares permissions, an "id" path segment whose text comes from idDoc, a doc text
 * and a sample with a request URI and a JSON response body.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class IssueTimeTrackingRestDocClosure1x1x7x2x3(private val idDoc: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef): Unit = with(method) {
        permissions(IssueTimeTrackingRestDocClosure1x1x7x2x3x1)
        // idDoc is only passed on to the path-segment helper, so the caller decides how the id is
        // described.
        pathSegment("id", IssueTimeTrackingRestDocClosure1x1x7x2x3x2(idDoc))
        doc(IssueTimeTrackingRestDocClosure1x1x7x2x3x3)
        sample {
            uri {
                "https://example.youtrack.cloud/api/issues/2-35/timeTracking/workItems/115-7?fields=author(id,name),creator(id,name),date,duration(id,minutes,presentation),id,name,type(id,name)"
            }
            responseBody {
                container.readFile("get-issues-id-workitems-id.json")
            }
        }
    }
}
