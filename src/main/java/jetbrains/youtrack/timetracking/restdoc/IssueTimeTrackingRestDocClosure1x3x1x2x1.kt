/*
 * Returns fixed introductory text for the list of related resources and does not use the builder
 * argument.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object IssueTimeTrackingRestDocClosure1x3x1x2x1 : (GapDocStringBuilder) -> String {
  override fun invoke(it: GapDocStringBuilder) = "Below you can find the list of resources that let you work with this entity."
}
