/*
 * Documents the method that reads one work item type of a project by setting the required
 * permissions, binding the id path segment to the type id given at construction, and adding a
 * sample call with a stored JSON response.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x4(private val workItemTypeId: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
        override fun invoke(linkToGetWorkItemTypeMethod: GapMethodDocRef) {
            linkToGetWorkItemTypeMethod.apply {
                permissions { "Requires permissions: Read Work Item, Update Work Item, or Create Work Item " }
                // The id segment takes the id passed to the constructor, not the one in the sample
                // URI.
                pathSegment("id") { workItemTypeId }
                doc { "Read the attributes of the specific work item type in the project." }
                sample {
                    uri { "https://example.youtrack.cloud/api/admin/projects/0-0/timeTrackingSettings/workItemTypes/65-2?fields=id,name,autoAttached" }
                    responseBody { container.readFile("get-project-id-workItemTypes-id-response.json") }
                }
            }
        }
    }
