/*
 * Documents the method that lists a project's work item types. It sets the method description and
 * attaches a sample with a request URI and a response body.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x2(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.doc { "Get the list of all work item types that are used in the project." }
        method.sample {
            uri { "https://example.youtrack.cloud/api/admin/projects/0-0/timeTrackingSettings/workItemTypes?fields=id,name,url&amp;\$top=2" }
            // The sample response is loaded by file name through the container passed to the
            // constructor.
            responseBody { container.readFile("getall-project-work-item-types.json") }
        }
    }
}
