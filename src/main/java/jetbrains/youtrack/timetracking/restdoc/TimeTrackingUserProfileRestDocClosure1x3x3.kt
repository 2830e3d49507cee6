/*
 * When invoked on a method reference, fills in that method's documentation: a permissions note, a
 * one-line description, and a sample call whose request and response bodies are loaded through the
 * container given to the constructor.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

public class TimeTrackingUserProfileRestDocClosure1x3x3(private val container: GapDocContainer) : (
        GapMethodDocRef) -> Unit {
    public override fun invoke(ref: GapMethodDocRef) {
        ref.permissions {
            "Requires permissions: Update Self to update own profile and Update User to update profile of another user."
        }
        ref.doc {
            "Update user's time tracking settings."
        }
        // The sample's URI selects only the period format's id, and the two JSON bodies are read
        // by file name rather than written inline.
        ref.sample {
            uri {
                "https://example.youtrack.cloud/api/users/me/profiles/timetracking?fields=periodFormat(id)"
            }
            requestBody {
                container.readFile("update-user-id-profiles-timetracking-request.json")
            }
            responseBody {
                container.readFile("update-user-id-profiles-timetracking-response.json")
            }
        }
    }
}
