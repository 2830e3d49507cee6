/*
 * Serves only the "has" search keyword for time tracking: matchesField accepts nothing but
 * predefinedFieldHas, and the value-based overrides reject every value or return an empty work
 * item query. matchesHas checks one loaded issue in memory. filterHas builds a database query over
 * the projects that getProjectsWithTimeTracking returns for the current user.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.keyword.predefinedFieldHas
import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.workItems

import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union

open class WorkFieldFilter : BaseWorkFieldFilter() {

    /**
     * Field values are never accepted, so this filter takes part in a search only through the has
     * keyword.
     */
    override fun acceptsFieldValue(context: ISearchContext,
                                   activity: ISearchContext.Activity,
                                   projects: Iterable<XdProject>,
                                   value: IFieldValue<*>): Boolean = false

    override fun matchesValue(entity: XdIssue, value: IFieldValue<*>?, context: ISearchContext): Boolean? = false

    override fun matchesValueType(value: IFieldValue<*>?) = false

    override fun getWorkItems(value: IFieldValue<*>): XdQuery<XdIssueWorkItem> = emptyQuery(XdIssueWorkItem)

    override fun matchesHas(entity: XdIssue, context: ISearchContext): Boolean {
        // An issue matches only if the current user can search in its project and the issue has at
        // least one work item; the project check runs first and short-circuits.
        return canSearchInProject(entity.project, context.currentUser) && entity.workItems.isNotEmpty
    }


    // Union of issues with time tracking data over all projects with time tracking enabled
    override fun filterHas(context: ISearchContext): XdQuery<XdIssue>? {
        // The fold starts from null, so the first project's query is used as it is and each later
        // one is unioned in. With projects A and B the result is A-issues ∪ B-issues; with no
        // projects the fold stays null and the elvis turns that into an empty issue query.
        return getProjectsWithTimeTracking(context.currentUser)
                .fold<XdProject, XdQuery<XdIssue>?>(null) { acc, project ->
                    val issues = XdIssue.filter { it.project eq project }.query(LinkNotNull("TIME_TRACKING"))
                    acc?.union(issues) ?: issues
                } ?: emptyQuery(XdIssue)
    }

    override fun matchesField(field: IField, fieldAlias: FieldAlias): Boolean = field == predefinedFieldHas
}
