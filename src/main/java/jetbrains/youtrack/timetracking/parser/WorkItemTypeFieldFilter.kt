/*
 * Filters issues in search queries by the type of their work items. Values it handles are either a
 * specific work item type or the empty work type. Before matching, it checks that the queried
 * projects can use the type at all. It matches per issue by scanning that issue's work items, or
 * across all work items when the base filter asks for them.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.workItems
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toSet

open class WorkItemTypeFieldFilter : BaseWorkFieldFilter() {

    override fun acceptsFieldValue(context: ISearchContext, activity: ISearchContext.Activity, projects: Iterable<XdProject>, value: IFieldValue<*>): Boolean {
        // Any other field value is left to other filters, so it is refused here before the cast in
        // getWorkType is reached.
        if (!matchesValueType(value)) {
            return false
        }

        // A value with no type behind it (such as the empty work type) is accepted for every
        // project set.
        val workType = getWorkType(value) ?: return true

        val enabledProjectSettings = getEnabledTimeTrackingForProjects(projects)
        // The type is usable only if some project setting with time tracking enabled also appears
        // among the type's usages.
        return enabledProjectSettings.intersect(workType.usages.toSet()).isNotEmpty()
    }

    override fun matchesValue(
        entity: XdIssue,
        value: IFieldValue<*>?,
        context: ISearchContext
    ): Boolean? {
        if (!matchesValueType(value)) return false
        // The project check runs before the work items are queried, so issues in projects the user
        // cannot search never match.
        if (!canSearchInProject(entity.project, context.currentUser)) {
            return false
        }
        return with(entity.workItems) {
            val workType = getWorkType(value)
            // A null type is still passed to eq, so the empty value is matched by the same query.
            query(XdIssueWorkItem::type eq workType).isNotEmpty
        }
    }

    override fun matchesValueType(value: IFieldValue<*>?): Boolean =
        value is WorkTypeFieldValue || value is EmptyWorkTypeFieldValue

    override fun getWorkItems(value: IFieldValue<*>): XdQuery<XdIssueWorkItem> =
        XdIssueWorkItem.query(XdIssueWorkItem::type eq getWorkType(value))

    private fun getWorkType(value: IFieldValue<*>?) = value?.fieldValue as XdWorkItemType?
}
