/*
 * Describes a sample exchange made of a request to the global time tracking settings endpoint and
 * a response body read through the container held from construction.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class GlobalTimeTrackingSettingsRestDocClosure1x4x2x3(private val container: GapDocContainer) : (GapSampleCommunication) -> Unit {
    override operator fun invoke(sample: GapSampleCommunication) {
        sample.run {
            // The fields parameter requests only work item types and work time settings, each with
            // its id.
            uri { "https://example.youtrack.cloud/api/admin/timeTrackingSettings?fields=workItemTypes(name,autoAttached,id),workTimeSettings(daysAWeek,firstDatOfWeek,minutesADay,workDays,id)" }
            responseBody { container.readFile("get-global-time-tracking-settings-response.json") }
        }

    }
}
