/*
 * Maps an issue to the query of its work items through the _workItems link, as a function object
 * for work item filter data.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.persistence.XdBaseWorkItem
import jetbrains.youtrack.timetracking.persistence._workItems
import kotlinx.dnq.query.XdQuery

internal object WorkItemsFilterDataIssueWorkItems : (XdIssue) -> XdQuery<XdBaseWorkItem> {
    override fun invoke(issue: XdIssue): XdQuery<XdBaseWorkItem> = issue._workItems
}
