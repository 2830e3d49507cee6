/*
 * Builds a query condition that matches issues whose underestimation is below zero, as a reusable
 * filter predicate over issues.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.persistence.underestimation

import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

internal object TimeTrackingProviderImplNegativeUnderestimation : (FilteringContext, XdIssue) -> XdSearchingNode {
    override fun invoke(filter: FilteringContext, issue: XdIssue): XdSearchingNode = with(filter) { issue.underestimation.lt(0) }
}
