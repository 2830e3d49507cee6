/*
 * Decides whether a work item passes the filter: the current user must be able to read both the
 * item's issue and the item itself, and time tracking must be enabled for the issue's project.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings

/**
 * The caller owns this map and may share it across calls, so each project's setting is read once
 * per map.
 */
internal class WorkItemsFilterDataReadableAndTracked(private val timeTrackingEnabledCache: HashMap<XdProject, Boolean>) :
    (XdIssueWorkItem) -> Boolean {

    override fun invoke(workItem: XdIssueWorkItem): Boolean {
        val issue = workItem.issue
        // Because && short-circuits, the project setting is looked up and cached only for items
        // the user can read.
        return security.isAccessible(issue, Operation.READ) && security.isAccessible(
            workItem,
            Operation.READ
        ) && issue.project.let { project ->
            timeTrackingEnabledCache.getOrPut(project) {
                project.getTimeTrackingSettings().enabled
            }
        }
    }
}
