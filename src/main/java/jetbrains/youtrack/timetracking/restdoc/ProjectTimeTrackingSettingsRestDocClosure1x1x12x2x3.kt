/*
 * Fills in the documentation of the method that attaches a work item type to a project: two
 * paragraphs of text, then a sample request whose JSON request and response bodies are read
 * through the container.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef
import jetbrains.youtrack.gaprest.doc.model.p

internal class ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x3(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
        override fun invoke(linkToCreateWorkItemTypeMethod: GapMethodDocRef) {
            linkToCreateWorkItemTypeMethod.apply {
                doc {
                    p(ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x3x1x1)
                    p(ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x3x1x2)
                }
                sample {
                    uri { "https://example.youtrack.cloud/api/admin/projects/0-0/timeTrackingSettings/workItemTypes?fields=id,name" }
                    // Both sample bodies are fetched from the container by file name rather than
                    // written inline.
                    requestBody { container.readFile("add-workItem-type-to-project-request.json") }
                    responseBody { container.readFile("add-workItem-type-to-project-response.json") }
                }
            }
        }
    }
