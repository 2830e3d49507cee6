/*
 * Implements a one-argument function that, given a method reference, attaches a description and a
 * sample update call for work time settings, with no permission note.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GlobalTimeTrackingSettingsRestDocClosure1x4x6x3(private val container: GapDocContainer): Function1<GapMethodDocRef, Unit> {
    override operator fun invoke(method: GapMethodDocRef) {
      method.doc { "Update the work time settings." }
      method.sample {
        uri { "https://example.youtrack.cloud/api/admin/timeTrackingSettings/workTimeSettings?fields=id,name,workDays,firstDayOfWeek,minutesADay" }
        // Both bodies are read by file name through the container, so the sample pairs the JSON
        // sent with the JSON returned.
        requestBody { container.readFile("update-global-worktime-settings-request-body.json") }
        responseBody { container.readFile("update-global-worktime-settings-response.json") }
      }
    }
}
