/*
 * Implements a one-argument function that, given a method reference, attaches a
 * required-permission note, a description and a sample read call for work time settings.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GlobalTimeTrackingSettingsRestDocClosure1x4x6x2(private val container: GapDocContainer): Function1<GapMethodDocRef, Unit> {
    override operator fun invoke(method: GapMethodDocRef) {
      method.permissions { "Requires permissions: Read Work Item" }
      method.doc { "Read the system work time settings." }
      method.sample {
        uri { "https://example.youtrack.cloud/api/admin/timeTrackingSettings/workTimeSettings?fields=id,name,workDays,firstDayOfWeek" }
        // The response body is read from a named JSON file through the container passed to the
        // constructor.
        responseBody { container.readFile("get-global-worktime-settings-response.json") }
      }
    }
}
