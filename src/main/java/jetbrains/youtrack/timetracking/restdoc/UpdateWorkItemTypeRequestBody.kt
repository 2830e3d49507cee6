/*
 * Reads the example JSON request body for an update from the container each time it is invoked.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

internal class UpdateWorkItemTypeRequestBody(private val container: GapDocContainer) : () -> String {
  override fun invoke() = container.readFile("update-global-workitem-type-settings-request-body.json")
}
