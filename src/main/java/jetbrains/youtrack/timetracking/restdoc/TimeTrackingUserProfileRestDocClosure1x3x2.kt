/*
 * Fills a GET method's doc reference with a permissions note, a one-line summary and a sample
 * request. The sample's response body is read by file name through the container given at
 * construction, so the JSON file must be reachable from that container.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class TimeTrackingUserProfileRestDocClosure1x3x2(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
    override fun invoke(get: GapMethodDocRef) {
        get.permissions { "Requires permissions: Read Self to read own profile and Read User Full to read profile of another user." }
        get.doc { "Get user's time tracking settings." }
        get.sample {
            uri { "https://example.youtrack.cloud/api/users/me/profiles/timetracking?fields=periodFormat(id)" }
            responseBody { container.readFile("get-user-id-profiles-timetracking-response.json") }
        }
    }
}
