/*
 * Returns fixed description text for the delete endpoint, ignoring the passed builder argument.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DeleteWorkItemTypeDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Delete a work item type with a specific ID."
}
