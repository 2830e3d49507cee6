/*
 * Describes the REST method that updates a project's time tracking settings, as a function applied
 * to its doc reference: it sets permissions, a summary and a sample call whose JSON bodies come
 * from files read through the held container.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class ProjectTimeTrackingSettingsRestDocClosure1x2x3(
    val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {
    override fun invoke(update: GapMethodDocRef) {
        update.permissions(ProjectTimeTrackingSettingsRestDocClosure1x2x3x1)
        update.doc({ "Update the time tracking settings of the project." })
        update.sample {
            // The fields query selects which properties the sample response shows.
            uri({"https://example.youtrack.cloud/api/admin/projects/0-3/timeTrackingSettings?fields=enabled,estimate(field(id,name),id)"})
            // Bodies are passed as lambdas, so reading the file is left to whoever calls them.
            requestBody({ container.readFile("update-projects-id-timeTrackingSettings-request.json") })
            responseBody({ container.readFile("update-projects-id-timeTrackingSettings-response.json") })
        }
    }
}
