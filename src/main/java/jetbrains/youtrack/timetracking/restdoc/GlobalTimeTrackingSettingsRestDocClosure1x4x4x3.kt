/*
 * Documents the call that creates a work item type: it sets a permission note, a two-paragraph
 * description, and a sample with a URI, a request body and a response body.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.p

class GlobalTimeTrackingSettingsRestDocClosure1x4x4x3(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions { "Requires permissions: Low-level Admin Write or Update Project" }
        method.doc {
            p { "Create a new work item type." }
            p { "Required fields: <code>name</code>." }
        }
        method.sample {
            uri { "https://example.youtrack.cloud/api/admin/timeTrackingSettings/workItemTypes?fields=name,id" }
            // The request and response samples come from two separate files, each read through the
            // container by file name.
            requestBody { container.readFile("create-global-workitem-type-request.json") }
            responseBody { container.readFile("create-global-workitem-type-response.json") }
        }
    }
}
