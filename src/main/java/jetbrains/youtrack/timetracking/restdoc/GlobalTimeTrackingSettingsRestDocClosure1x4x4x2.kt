/*
 * Documents the call that lists all work item types, with a sample request URI and a sample
 * response read from a file.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class GlobalTimeTrackingSettingsRestDocClosure1x4x4x2(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(method: GapMethodDocRef) {
        method.doc { "Read the list of currently available work item types." }
        method.sample {
            // The fields parameter selects id, name, url and autoAttached for each returned type.
            uri { "https://example.youtrack.cloud/api/admin/timeTrackingSettings/workItemTypes?fields=id,name,url,autoAttached" }
            responseBody { container.readFile("getall-global-workitem-types.json") }
        }
    }
}
