/*
 * Configures the documentation of the delete endpoint for one work item type. Unlike the read and
 * update variants, it takes no container, because its sample carries only a URI and no bodies.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GlobalTimeTrackingSettingsRestDocClosure1x4x4x6(private val workItemTypeId: String) : (GapMethodDocRef) -> Unit {

  override fun invoke(method: GapMethodDocRef) {
    method.permissions(DeleteWorkItemTypePermissions)
    method.pathSegment("id", DeleteWorkItemTypeIdSegment(workItemTypeId))
    method.doc(DeleteWorkItemTypeDoc)
    method.sample(DeleteWorkItemTypeSample)
  }
}
