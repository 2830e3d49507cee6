// Stand-in for YouTrack's full-text search API: the text of an issue's work items that bare words of a query find.
package jetbrains.youtrack.api.search

import jetbrains.youtrack.core.persistent.issue.XdIssue

interface WorkItemsTextProvider {
    fun getWorkItemsText(issue: XdIssue): String
}
