/*
 * Documents the update method for one work item of an issue. When invoked with a GapMethodDocRef,
 * it registers permissions, a boolean muteUpdateNotifications query parameter, the id path
 * segment, a description and a sample request.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GQueryParamType
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.gaprest.doc.model.GapMethodDocRef

class IssueTimeTrackingRestDocClosure1x1x7x2x5(private val idDoc: String, private val container: GapDocContainer) : (GapMethodDocRef) -> Unit {
  override fun invoke(update: GapMethodDocRef) {
    with(update) {
      permissions(IssueTimeTrackingRestDocClosure1x1x7x2x5x1)
      queryParameter("muteUpdateNotifications", GQueryParamType.BOOLEAN, IssueTimeTrackingRestDocClosure1x1x7x2x5x2)
      // The id segment text is the constructor's idDoc, passed into the segment closure rather
      // than fixed here.
      pathSegment("id", IssueTimeTrackingRestDocClosure1x1x7x2x5x3(idDoc))
      doc(IssueTimeTrackingRestDocClosure1x1x7x2x5x4)
      sample {
        uri { "https://example.youtrack.cloud/api/issues/2-35/timeTracking/workItems/124-222?fields=author(id,name),creator(id,name),date,duration(id,minutes,presentation),id,name,text,type(id,name)" }
        // Sample bodies are read through the container by file name, so both JSON files must be
        // available to it under these names.
        requestBody { container.readFile("update-issues-id-workitems-id-body.json") }
        responseBody { container.readFile("update-issues-id-workitems-response.json") }
      }
    }
  }
}
