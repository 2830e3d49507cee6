/*
 * Documents one method with a summary line and a sample made of a request URI and a response body.
 * The container comes from the constructor and is kept because the sample body is read through it
 * by file name.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class IssueTimeTrackingRestDocClosure1x4x2(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.doc {
            "Get work items of an issue and time tracking status."
        }
        method.sample {
            uri {
                "https://example.youtrack.cloud/api/issues/SNBX-1/timeTracking?fields=draftWorkItem(id),enabled,workItems(created,duration(presentation,minutes),author(name),creator(name),date,id)"
            }
            responseBody {
                container.readFile("getall-issues-id-timetracking.json")
            }
        }
    }
}
