/*
 * Documents the delete method for one work item: permissions, the id path segment (text taken from
 * idDoc), a one-line description, and a sample URI with no request or response body.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class IssueTimeTrackingRestDocClosure1x1x7x2x6(private val idDoc: String) : (GapMethodDocRef) -> Unit {
  override fun invoke(delete: GapMethodDocRef) {
    with(delete) {
      permissions { "Requires Update Work Item permission if work item was created by the user and Update Not Own Work Item otherwise." }
      pathSegment("id") { idDoc }
      doc { "Delete the specific work item in the issue." }
      sample {
        uri { "https://example.youtrack.cloud/api/issues/2-35/timeTracking/workItems/115-7" }
      }
    }
  }
}
