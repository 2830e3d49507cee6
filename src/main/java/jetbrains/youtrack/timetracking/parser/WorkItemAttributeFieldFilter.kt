/*
 * Filters issues and work items by the one work item attribute prototype passed to the
 * constructor. acceptsFieldValue decides whether a parsed value fits the projects in scope.
 * matchesValue tests one issue's work items, and getWorkItems builds a work item query. The first
 * two reject any value that is neither WorkItemAttributeFieldValue nor
 * EmptyWorkItemAttributeValue, and all three read the attribute value through
 * getWorkItemCustomFieldValue.
 */
package jetbrains.youtrack.timetracking.parser

import jetbrains.charisma.main.filterLazy
import jetbrains.charisma.main.isEmpty
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IFieldValue
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.workItems
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toSet

class WorkItemAttributeFieldFilter(val prototype: XdWorkItemAttributePrototype) : BaseWorkFieldFilter() {

    override fun acceptsFieldValue(context: ISearchContext,
                          activity: ISearchContext.Activity,
                          projects: Iterable<XdProject>,
                          value: IFieldValue<*>): Boolean {

        if (!matchesValueType(value)) return false

        // An empty value carries only a prototype, so it is accepted exactly when that prototype
        // is this filter's, with no project check.
        if (value is EmptyWorkItemAttributeValue) {
            return prototype == value.prototype
        }

        var projectsWithEnabledTT = projects
        // With no projects in scope, a concrete value only needs the same prototype; otherwise an
        // empty scope widens to every project, and then only projects with time tracking enabled
        // are kept.
        if (projectsWithEnabledTT.isEmpty() && value is WorkItemAttributeFieldValue) {
            return prototype == value.fieldValue.prototype
        } else {
            if (projectsWithEnabledTT.isEmpty()) {
                projectsWithEnabledTT = XdProject.all().asIterable()
            }

            projectsWithEnabledTT = projectsWithEnabledTT.filterLazy { it.timeTrackingSettings.enabled }
        }

        // A value whose attribute value is null is accepted without further checks.
        val fieldValue = getWorkItemCustomFieldValue(value) ?: return true
        if (fieldValue.prototype != prototype) return false

        val valueProjects = fieldValue.attributes
                .mapDistinct { it.timeTrackingSettings }
                .filter { eq(it.enabled, true) }
                .mapDistinct { it.project }
                .toSet()

        // Every time-tracked project in scope must list this value in enabled settings, e.g. scope
        // {A, B} with the value only in A's settings gives false.
        return projectsWithEnabledTT.all { valueProjects.contains(it) }
    }

    override fun matchesValue(entity: XdIssue, value: IFieldValue<*>?, context: ISearchContext): Boolean? {
        if (!matchesValueType(value)) return false
        if (!canSearchInProject(entity.project, context.currentUser)) return false

        if (value is WorkItemAttributeFieldValue) {
            val filterValue = value.fieldValue
            // The prototype id serves as the link name, so the issue matches when any of its work
            // items links to the chosen value under it.
            return entity.workItems.query(LinkEqual(prototype.id, filterValue.entity)).isNotEmpty
        } else {
            return false
        }
    }

    override fun matchesValueType(value: IFieldValue<*>?): Boolean {
        return value is WorkItemAttributeFieldValue ||
                value is EmptyWorkItemAttributeValue
    }

    override fun getWorkItems(value: IFieldValue<*>): XdQuery<XdIssueWorkItem> {
        val fieldId = prototype.id
        val fieldValue = getWorkItemCustomFieldValue(value)
        // Unlike matchesValue, this query runs over all work items, not just one issue's.
        return XdIssueWorkItem.query(LinkEqual(fieldId, fieldValue?.entity))
    }

    /**
     * A null value gives null, while a fieldValue of another type throws ClassCastException from
     * the cast.
     */
    private fun getWorkItemCustomFieldValue(value: IFieldValue<*>?) = value?.fieldValue as XdWorkItemAttributeValue?
}
