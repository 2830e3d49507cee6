/*
 * Configures the documentation of the update endpoint for one work item type. It registers the
 * permission and description text and binds the "id" path segment to the ID passed in. It also
 * attaches a sample whose request and response bodies are read from the shared container.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GlobalTimeTrackingSettingsRestDocClosure1x4x4x5(
  private val workItemTypeId: String,
  private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {

  override fun invoke(method: GapMethodDocRef) {
    method.permissions(UpdateWorkItemTypePermissions)
    method.pathSegment("id", UpdateWorkItemTypeIdSegment(workItemTypeId))
    method.doc(UpdateWorkItemTypeDoc)
    method.sample(UpdateWorkItemTypeSample(container))
  }
}
