/*
 * Fills a method documentation entry with the permission text, the description and a sample built
 * from the held container.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

internal class GetMethodDoc(private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(method: GapMethodDocRef) {
    method.permissions(ReadProjectBasicPermissionDoc)
    method.doc(GetDoc)
    // The container reaches SampleResponseBodyProvider through SampleDoc.
    method.sample(SampleDoc(container))
  }
}
