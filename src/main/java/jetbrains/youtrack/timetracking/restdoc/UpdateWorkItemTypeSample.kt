/*
 * Fills a sample exchange for updating a work item type with the fixed URI, a request body and a
 * response body. Both bodies read their files from the shared container only when invoked.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class UpdateWorkItemTypeSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
  override fun invoke(sample: GapSampleCommunication) {
    sample.uri(UpdateWorkItemTypeSampleUri)
    sample.requestBody(UpdateWorkItemTypeRequestBody(container))
    sample.responseBody(UpdateWorkItemTypeResponseBody(container))
  }
}
