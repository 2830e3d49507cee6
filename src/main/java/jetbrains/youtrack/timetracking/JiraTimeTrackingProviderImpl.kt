package jetbrains.youtrack.timetracking

import jetbrains.charisma.timeTracking.JiraTimetrackingProvider
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlinx.dnq.query.filter
import org.springframework.stereotype.Component

/**
 * The fixed bean name keeps lookups by name working if the class is renamed.
 */
@Component("jiraTimeTrackingProvider")
class JiraTimeTrackingProviderImpl : JiraTimetrackingProvider {
    // Work items that carry a Jira id, i.e. were imported from Jira
    override fun getWorkItemsFromJira(): Iterable<Entity> {
        // Only work items whose jiraId is set are returned.
        return XdIssueWorkItem.filter { it.jiraId ne null }.entityIterable
    }
}
