/*
 * Builds a sample exchange for listing work items. The request URI asks for the first three items,
 * with chosen nested fields, filtered by two author values. The response body is a JSON file read
 * through the docContainer given to the constructor.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapSampleCommunication

internal class IssueTimeTrackingRestDocClosure1x5x2x13(private val docContainer: GapDocContainer) : Function1<GapSampleCommunication, Unit> {
    override fun invoke(response: GapSampleCommunication) {
        // The dollar sign in $top is escaped so Kotlin does not read it as a string template.
        // Parameters are joined with &amp; entities, and author is repeated to pass two values.
        response.uri {
            "https://example.youtrack.cloud/" +
                "api/workItems?" +
                "\$top=3&amp;" +
                "fields=created,duration(presentation,minutes),author(name),creator(name),date,id&amp;" +
                "author=alex.sample&amp;" +
                "author=casey.sample"
        }
        response.responseBody { docContainer.readFile("get_all-workitems.json") }
    }
}
