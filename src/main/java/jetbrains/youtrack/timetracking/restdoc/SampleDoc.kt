/*
 * Fills a sample exchange with a fixed request URI and a response body that
 * SampleResponseBodyProvider reads through the held container.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class SampleDoc(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
  override fun invoke(sample: GapSampleCommunication) {
    sample.uri(SampleUriProvider)
    sample.responseBody(SampleResponseBodyProvider(container))
  }
}
