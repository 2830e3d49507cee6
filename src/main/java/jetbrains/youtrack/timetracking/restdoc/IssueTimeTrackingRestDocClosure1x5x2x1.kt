/*
 * Returns a fixed sentence for the method that lists work items by search query, noting that an
 * absent query returns every work item.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueTimeTrackingRestDocClosure1x5x2x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "Get all work items that belong to issues that match a search query. If the query is not provided, all work items from all issues are returned."
    }
}
