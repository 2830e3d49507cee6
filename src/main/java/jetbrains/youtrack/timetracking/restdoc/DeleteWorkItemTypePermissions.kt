/*
 * Returns the fixed permission note for the delete endpoint; the builder argument goes unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object DeleteWorkItemTypePermissions : (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) = "Requires permissions: Low-level Admin Write"
}
