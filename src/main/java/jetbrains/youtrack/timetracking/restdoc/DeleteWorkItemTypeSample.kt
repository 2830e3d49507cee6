/*
 * Fills a sample exchange for deletion with only a URI, so the sample shows no request or response
 * body.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal object DeleteWorkItemTypeSample : (GapSampleCommunication) -> Unit {
  override fun invoke(sample: GapSampleCommunication) {
    sample.uri(DeleteWorkItemTypeSampleUri)
  }
}
