/*
 * Exposes an issue's work items as a REST collection of IssueWorkItem wrappers. Reads go through
 * iterable, which filters on the project's time tracking settings, while add, remove and clear
 * edit the issue's _workItems link directly. Queries run on the source issue's query engine.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.persistent.Issue
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.QueryEngine
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.gaprest.db.DatabaseEntities
import jetbrains.youtrack.gaprest.db.helpers.getQueryEngine
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.workItems
import jetbrains.youtrack.timetracking.persistence._workItems
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.toXd

class TimeTrackerIssueWorkItems(val source: Issue, val name: String, val oppositeName: String, entityType: Class<out IssueWorkItem>?) :
    DatabaseEntities<IssueWorkItem> {
    override val entityType = entityType

    /**
     * Converted anew on each access, so every operation works on the entity currently behind
     * source.
     */
    private val issue: XdIssue get() = source.entity.toXd()

    // Work items are only exposed while time tracking is enabled for the issue's project
    override val iterable: MutableIterable<Entity> get() {
        return if(getTimeTrackingSettings(issue.project).enabled) {
            issue.workItems.entityIterable
        } else {
            // An empty typed query lets callers iterate over nothing rather than handle a missing
            // collection.
            val query = XdIssueWorkItem.emptyQuery()
            query.entityIterable
        }
    }

    override fun getQueryEngine(): QueryEngine {
        return source.getQueryEngine()
    }

    /**
     * Returns true even if the item was already linked, and skips the enabled check that iterable
     * applies.
     */
    override fun add(element: IssueWorkItem): Boolean {
        val workItem: XdIssueWorkItem = element.entity.toXd()
        issue._workItems.add(workItem)
        return true
    }

    override fun clear() {
        issue._workItems.clear()
    }

    /**
     * Unlike add, this takes the wrapper's xdEntity directly; it returns true whether or not the
     * item was linked.
     */
    override fun remove(element: IssueWorkItem): Boolean {
        val workItem: XdIssueWorkItem = element.xdEntity
        issue._workItems.remove(workItem)
        return true
    }

    override fun wrapTarget(entity: Entity): IssueWorkItem {
        return super.wrapTarget(entity)
    }
}
