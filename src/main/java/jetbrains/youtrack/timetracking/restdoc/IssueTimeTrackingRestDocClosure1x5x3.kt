/*
 * Documents the endpoint that returns one work item. It sets the required permissions, the id path
 * segment, a description, and a sample pairing a fixed request URI with a response body read from
 * the container.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class IssueTimeTrackingRestDocClosure1x5x3(private val container: GapDocContainer) : Function1<GapMethodDocRef, Unit> {
    override fun invoke(method: GapMethodDocRef) {
        method.permissions {
            "Requires access to the issue work item is added to " +
                    "and Read Work Item permission."
        }
        // The sample URI below uses 115-2 as this segment's value.
        method.pathSegment("id") { "Database ID of the work item" }
        method.doc { "Get a specific work item." }
        method.sample {
            uri {
                "https://example.youtrack.cloud/api/workItems/115-2?fields=created,duration(presentation,minutes),author(name),creator(name),date,id"
            }
            // Sample response is loaded from the bundled documentation resources
            responseBody { container.readFile("get-workitems-id.json") }
        }
    }
}
