// Stand-in for YouTrack's hook of the import from Jira into time tracking: which work items came from Jira.
package jetbrains.charisma.timeTracking

import jetbrains.exodus.entitystore.Entity

interface JiraTimetrackingProvider {
    /** The work items that an import from Jira created. */
    fun getWorkItemsFromJira(): Iterable<Entity>
}
