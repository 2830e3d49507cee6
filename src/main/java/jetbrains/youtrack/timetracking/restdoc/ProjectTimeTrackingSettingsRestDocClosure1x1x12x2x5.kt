/*
 * Documents detaching a work item type from a project, binding the id path segment to the given
 * type id and giving a sample that has only a URI.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x5(private val workItemTypeId: String) : (GapMethodDocRef) -> Unit {
        override fun invoke(linkToDeleteWorkItemTypeMethod: GapMethodDocRef) {
            linkToDeleteWorkItemTypeMethod.apply {
                pathSegment("id") { workItemTypeId }
                doc { "Detach the work item type from the project." }
                // This sample has no request or response body.
                sample {
                    uri { "https://example.youtrack.cloud/api/admin/projects/0-0/timeTrackingSettings/workItemTypes/65-3" }
                }
            }
        }
    }
