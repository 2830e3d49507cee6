/*
 * Spring service that registers an issue extension named timeTracking, returning the issue's own
 * entity wrapped as an IssueTimeTracker.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.persistent.Issue
import jetbrains.charisma.persistent.IssuePluginExtension
import jetbrains.youtrack.gaprest.db.XodusDatabase
import org.springframework.stereotype.Service

@Service
class TimeTrackingIssuePluginExtension() : IssuePluginExtension {

    override fun get(resource: Issue): IssueTimeTracker {
        val entity = resource.xdEntity.entity
        return XodusDatabase.wrap(IssueTimeTracker::class.java, entity)
    }

    override fun getName() = "timeTracking"
}
