/*
 * Adds two list items to the given builder, each an HTML link to a related work item resource
 * page. The function returns nothing, so its output reaches the builder only through the li calls.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder
import jetbrains.youtrack.gaprest.doc.model.li

object IssueTimeTrackingRestDocClosure1x3x1x2x2 : (GapDocStringBuilder) -> Unit {
  override fun invoke(it: GapDocStringBuilder) {
    with(it) {
      li { "<a href=\"resource-api-workItems.xml\">Work Items</a>" }
      li { "<a href=\"resource-api-issues-issueID-timeTracking-workItems.xml\">Work Items in an Issue</a>" }
    }
  }
}
