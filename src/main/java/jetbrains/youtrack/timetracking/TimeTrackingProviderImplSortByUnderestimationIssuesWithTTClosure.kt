/*
 * Builds a query condition that keeps only issues whose project is one of the given projects, so
 * sorting by underestimation covers only those projects.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject

import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

/**
 * The project collection is captured once at construction and reused by every query built from
 * this instance.
 */
internal class TimeTrackingProviderImplSortByUnderestimationIssuesWithTTClosure(private val projectsWithTT: Iterable<XdProject>) : (FilteringContext, XdIssue) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, issue: XdIssue): XdSearchingNode = with(filter) { issue.project.isIn(projectsWithTT) }
}
