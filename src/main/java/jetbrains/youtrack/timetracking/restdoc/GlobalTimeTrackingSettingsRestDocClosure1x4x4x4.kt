/*
 * Configures the documentation of the read endpoint for one work item type. It registers
 * permission and description closures and binds the "id" path segment to the ID passed in. It also
 * attaches a sample that shares the container, so the response body is loaded from the container's
 * files.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GlobalTimeTrackingSettingsRestDocClosure1x4x4x4(
  private val workItemTypeId: String,
  private val container: GapDocContainer
) : (GapMethodDocRef) -> Unit {

  override fun invoke(method: GapMethodDocRef) {
    method.permissions(GlobalTimeTrackingSettingsRestDocClosure1x4x4x4x1)
    method.pathSegment("id", GlobalTimeTrackingSettingsRestDocClosure1x4x4x4x2(workItemTypeId))
    method.doc(GlobalTimeTrackingSettingsRestDocClosure1x4x4x4x3)
    method.sample(GetWorkItemTypeSample(container))
  }
}
