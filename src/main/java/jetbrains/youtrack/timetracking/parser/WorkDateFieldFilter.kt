/*
 * Filters issues by the dates of their work items: a date period value matches an issue when any
 * of its work items falls inside the period. Single values and ranges are each handled two ways,
 * as a database query over work items and as an in-memory check on one issue. The in-memory checks
 * also reject issues whose project the current user cannot search.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.parser.dateFieldService
import jetbrains.charisma.parser.date.DatePeriod
import jetbrains.youtrack.api.context.IContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.toMidnightInUTC
import jetbrains.youtrack.timetracking.persistence.workItems

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.filter

open class WorkDateFieldFilter : BaseWorkFieldFilter() {

    override fun acceptsFieldValue(context: ISearchContext, activity: ISearchContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        return matchesValueType(value)
    }

    override fun matchesValue(entity: XdIssue, value: IFieldValue<*>?, context: ISearchContext): Boolean? {
        return when {
            // The type check runs first, and the DatePeriod cast below relies on it having
            // accepted the value.
            !matchesValueType(value) -> false
            !canSearchInProject(entity.project, context.currentUser) -> false
            else -> {
                val period = value?.fieldValue as DatePeriod
                entity.workItems.asIterable().any { period.matches(it.date) }
            }
        }
    }

    override fun getIssueRange(leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: IContext): XdQuery<XdIssue>? {
        // Bounds that cannot form a period give null here, while matchesRange returns false in the
        // same case.
        val period = dateFieldService.createRangeDatePeriod(leftBound, rightBound) ?: return null

        val from = period.getFrom().toMidnightInUTC()
        val to = period.getTo().toMidnightInUTC()

        return getIssuesForWorkItems(getWorkItems(from, to), context.currentUser)
    }

    override fun matchesRange(entity: XdIssue, leftBound: IFieldValue<*>, rightBound: IFieldValue<*>, context: ISearchContext): Boolean? {
        val range = dateFieldService.createRangeDatePeriod(leftBound, rightBound) ?: return false
        return canSearchInProject(entity.project, context.currentUser) && entity.workItems.asIterable().any { range.matches(it.date) }
    }

    override fun getWorkItems(value: IFieldValue<*>): XdQuery<XdIssueWorkItem> {
        val period = value.fieldValue as DatePeriod

        // Both bounds are moved to UTC midnight, as in getIssueRange, before the stored dates are
        // queried.
        val from = period.getFrom().toMidnightInUTC()
        val to = period.getTo().toMidnightInUTC()
        return getWorkItems(from, to)
    }

    private fun getWorkItems(from: Long?, to: Long?): XdQuery<XdIssueWorkItem> {
        // A missing bound becomes the extreme Long value. For example, from null and to T selects
        // every work item dated up to T.
        val start: Long = from ?: Long.MIN_VALUE
        val end: Long = to ?: Long.MAX_VALUE

        return XdIssueWorkItem.filter { it._date between (start to end) }
    }

    override fun matchesValueType(value: IFieldValue<*>?): Boolean {
        return value != null && dateFieldService.isDatePeriodFieldValue(value)
    }
}
