/*
 * Fills a sample exchange for reading one work item type with a fixed URI and a response body. The
 * body object holds the container and reads its file only when invoked.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GetWorkItemTypeSample(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override fun invoke(sample: GapSampleCommunication) {
        sample.uri(GetWorkItemTypeSampleUri)
        sample.responseBody(GetWorkItemTypeResponseBody(container))
    }
}
