/*
 * Documents the method that adds a work item to an issue. It declares a boolean
 * muteUpdateNotifications query parameter, two doc paragraphs, and a sample whose request and
 * response bodies are JSON files read through the container. It declares no permissions and no
 * path segment.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.p

class IssueTimeTrackingRestDocClosure1x1x7x2x4(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef): Unit = with(method) {
        // This doc text is the same string that IssueTimeTrackingRestDocClosure1x1x7x2x5x2 sets on
        // its query parameter. Editing one copy does not change the other.
        queryParameter("muteUpdateNotifications", GQueryParamType.BOOLEAN) {
            doc {
                "Set this parameter to <code>true</code> if no notifications should be sent on changes made by this request. This doesn't mute notifications sent by any workflow rules. Using this parameter requires <control>Apply Commands Silently</control> permission in all projects affected by the request. Available since 2021.3."
            }
        }
        doc {
            // Each p call adds a separate paragraph, so the summary and the required-fields note
            // render apart.
            p { "Add a new work item to the issue." }
            p { "Required fields: <code>duration</code> (<code>minutes</code> or <code>presentation</code>)." }
        }
        sample {
            uri {
                "https://example.youtrack.cloud/api/issues/2-35/timeTracking/workItems?fields=author(id,name),creator(id,name),date,duration(id,minutes,presentation),id,name,text,type(id,name)"
            }
            requestBody {
                container.readFile("create-issues-id-workitems-body.json")
            }
            responseBody {
                container.readFile("create-issues-id-workitems-response.json")
            }
        }
    }
}
