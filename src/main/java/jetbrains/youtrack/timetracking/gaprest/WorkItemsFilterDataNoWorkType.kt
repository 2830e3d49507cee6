/*
 * Builds the filter condition that a work item's type equals null, so only items with no work type
 * match, inside the given filtering context.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal object WorkItemsFilterDataNoWorkType : (FilteringContext, XdIssueWorkItem) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, workItem: XdIssueWorkItem): XdSearchingNode = with(filter) { eq(workItem.type, null) }
}
