/*
 * Adds a timeTracking sub-path to an issue's REST resource.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.plugin.PluginResource
import jetbrains.gap.resource.components.impl.delegate.singleValueWithSubResources
import jetbrains.youtrack.gaprest.db.XodusDatabase

public open class IssueTimeTrackingPluginResource : PluginResource<Issue> {
    override val path: String
        get() = "timeTracking"

    override fun invoke(item: Issue): Any {
        // Wraps the issue's own entity as an IssueTimeTracker and exposes it as one value whose
        // sub-resources stay reachable.
        return singleValueWithSubResources(XodusDatabase.wrap<IssueTimeTracker>(IssueTimeTracker::class.java, item.entity))
    }
}
