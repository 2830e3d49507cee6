/*
 * Returns a fixed description of the time tracking enabled flag and never uses the builder
 * argument.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueTimeTrackingRestDocClosure1x1x9x2 : (GapDocStringBuilder) -> String {
  override fun invoke(it: GapDocStringBuilder) = "Indicates whether the time tracking is enabled in the project that the issue belongs to."
}
