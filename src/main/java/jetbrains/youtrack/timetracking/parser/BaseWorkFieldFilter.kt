/*
 * Provides the shared logic for query filters that find issues through their work items. filter
 * first checks the value type, then asks the subclass for matching work items. It then limits the
 * results to issues in projects where the current user may read work items and time tracking is
 * enabled. The other helpers check projects and collect time tracking settings.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.keyword.BaseFieldFilter
import jetbrains.charisma.main.isEmpty
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.union

abstract class BaseWorkFieldFilter : BaseFieldFilter<XdIssue>(XdIssue) {

    /**
     * This returns null when the value type does not match. It also returns null when no readable
     * project has time tracking enabled.
     */
    override fun filter(value: IFieldValue<*>, context: ISearchContext): XdQuery<XdIssue>? {
        if (!matchesValueType(value)) {
            return null
        }

        val workItems = getWorkItems(value)
        return getIssuesForWorkItems(workItems, context.currentUser)
    }

    protected abstract fun matchesValueType(value: IFieldValue<*>?): Boolean

    protected abstract fun getWorkItems(value: IFieldValue<*>): XdQuery<XdIssueWorkItem>

    /**
     * This builds one query per eligible project and unions them. For projects A and B, the result
     * is (issues of A) ∪ (issues of B). With no eligible project, the result stays null.
     */
    protected fun getIssuesForWorkItems(workItems: XdQuery<XdIssueWorkItem>, me: XdUser): XdQuery<XdIssue>? {
        var result: XdQuery<XdIssue>? = null
        for (project in getProjectsWithTimeTracking(me)) {
            // Each work item is mapped through the named link to its distinct issue, keeping only
            // issues in this project.
            val newPart = workItems
                    .mapDistinct("TIME_TRACKING", XdIssue)
                    .query(XdIssue::project eq project)
            result = if (result == null) newPart else result.union(newPart)
        }
        return result
    }

    /**
     * Only READ_WORK_ITEM is checked here.
     */
    protected fun getProjectsWithTimeTracking(me: XdUser): List<XdProject> =
            security.getProjectsUnordered(me, Permission.READ_WORK_ITEM, false)
                    .filter { getTimeTrackingSettings(it).enabled }

    /**
     * Time tracking must be enabled in the project, and the user needs either READ_WORK_ITEM or
     * CREATE_WORK_ITEM there.
     */
    protected fun canSearchInProject(project: XdProject, user: XdUser): Boolean {
        return getTimeTrackingSettings(project).enabled &&
                (security.hasPermission(user, Permission.READ_WORK_ITEM, project)
                        || security.hasPermission(user, Permission.CREATE_WORK_ITEM, project))
    }

    protected fun getEnabledTimeTrackingForProjects(projects: Iterable<XdProject>?): Iterable<XdTimeTrackingSettings> {
        // A null or empty project list means every enabled settings entity in the store is
        // returned. Otherwise, only enabled settings of the given projects are returned.
        return if (projects == null || projects.isEmpty()) {
            XdTimeTrackingSettings
                    .query(XdTimeTrackingSettings::enabled eq true).asIterable()
        } else {
            projects.map(::getTimeTrackingSettings).filter { it.enabled }
        }
    }

    /**
     * This filter never claims a field by matching. It is handed out through a field's getFilter.
     */
    override fun matchesField(field: IField, fieldAlias: FieldAlias) = false
}
