/*
 * Returns fixed description text for the update endpoint, which tells callers to send only the
 * properties they change, as JSON.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object UpdateWorkItemTypeDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) =
    "Update a work item type with a specific ID. In the body of the request, provide the properties that you need to change as JSON."
}
