/*
 * Returns a fixed description for the base work item type and ignores the builder argument.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueTimeTrackingRestDocClosure1x2x1 : (GapDocStringBuilder) -> String {
  override fun invoke(it: GapDocStringBuilder) = "Represents a basic ancestor for work items."
}
