/*
 * Decides whether a work item attribute field in a search query is readable by the logged-in user
 * within the given projects. It narrows the projects to those matching timeTrackingIsEnabledQuery
 * that also have the field's prototype attached through their time tracking settings. It then
 * requires read or create work item permission in at least one of them.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.parser.filter.BaseFieldNode
import jetbrains.charisma.parser.filter.ReadableFieldNode
import jetbrains.exodus.query.IterableDecorator
import jetbrains.youtrack.api.parser.FieldAlias
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.security
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.intersect
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query

open class WorkItemAttributeNode(field: WorkItemAttributeField, alias: FieldAlias, matchingStart: Int) :
    BaseFieldNode<WorkItemAttributeField>(field, alias, matchingStart), ReadableFieldNode {
    override fun isReadAccessibleInProjects(contextProjects: Iterable<XdProject>?): Boolean {
        // No context projects means all projects are considered
        val projects = if (contextProjects?.firstOrNull() == null) {
            // A null argument, or one whose first element is null, searches every project.
            XdProject.all()
        } else if (contextProjects is Collection && contextProjects.isEmpty()) {
            XdProject.emptyQuery()
        } else {
            // Null elements are dropped, and the remaining entities restrict the query to the
            // listed projects.
            XdProject.all().query(IterableDecorator(contextProjects.filterNotNull().map { it.entity }))
        }

        val timeTrackingProjects = projects.query(timeTrackingIsEnabledQuery)
        // Returning early skips the costlier attachment and permission checks when no candidate
        // project has time tracking enabled.
        if (timeTrackingProjects.isEmpty()) return false

        // Each prototype instance is reached through its time tracking settings and then that
        // settings' project. mapDistinct collapses duplicates, so a project holding several
        // instances appears once.
        val allProjectsWithFieldAttached = field.prototype.instances
            .mapDistinct { it.timeTrackingSettings }
            .mapDistinct { it.project }
        val projectsWithFields = timeTrackingProjects intersect allProjectsWithFieldAttached
        if (projectsWithFields.isEmpty()) return false

        val user = loggedInUser
        // any stops at the first project granting either permission. For example, if read is
        // denied but create is allowed in one project, the result is true.
        return projectsWithFields.asSequence()
            .any { security.hasPermission(user, Permission.READ_WORK_ITEM, it) ||
                    security.hasPermission(user, Permission.CREATE_WORK_ITEM, it) }
    }
}
