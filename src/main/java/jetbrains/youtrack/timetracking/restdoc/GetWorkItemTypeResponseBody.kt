/*
 * Reads the sample JSON response for getting one work item type from the container each time it is
 * invoked.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class GetWorkItemTypeResponseBody(private val container: GapDocContainer) : () -> String {
    override fun invoke() = container.readFile("get-global-workitem-type-response.json")
}
