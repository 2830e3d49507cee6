/*
 * Returns a fixed description for a work item in an issue and ignores the builder argument.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueTimeTrackingRestDocClosure1x3x1x1 : (GapDocStringBuilder) -> String {
  override fun invoke(it: GapDocStringBuilder) = "Represents a work item in an issue."
}
