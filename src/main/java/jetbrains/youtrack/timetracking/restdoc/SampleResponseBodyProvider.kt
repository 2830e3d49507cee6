/*
 * Loads the sample response JSON by its file name from the container each time it is invoked.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class SampleResponseBodyProvider(private val container: GapDocContainer) : () -> String {
  override fun invoke() = container.readFile("get-projects-id-timeTrackingSettings-response.json")
}
