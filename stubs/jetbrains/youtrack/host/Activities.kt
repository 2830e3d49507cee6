// Stand-in for YouTrack's REST issue activities: GET /api/issues/{id}/activities?categories=...&fields=...
package jetbrains.youtrack.host

import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.event.gaprest.impl.ActivityItem
import jetbrains.youtrack.event.persistent.issueEvents
import jetbrains.youtrack.event.security.TargetProxyEvent
import jetbrains.youtrack.event.source.AddEventSource
import jetbrains.youtrack.gaprest.filters.gapRequest
import kotlinx.dnq.XdEntity
import org.springframework.context.ApplicationContext
import javax.ws.rs.NotFoundException

object IssueActivities {
    /**
     * The activity items of [issue] in the asked categories (all if none asked) that the user may see, oldest first: its
     * stored events, and the add events of the sources for targets with no stored add event; each event goes to the first
     * category that matches it, in the host's order of the category beans.
     */
    fun list(context: ApplicationContext, issue: XdIssue): List<ActivityItem> {
        val user = loggedInUserOrNull
        if (!issue.isAccessible(Operation.READ, user)) throw NotFoundException()
        val asked = gapRequest?.getParameter("categories")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }
        val categories = context.getBeansOfType(EventCategory::class.java).values.toList()
        val stored = issueEvents(issue)
        val storedAdded = stored.filter { it.memberName == null }.map { it.target }.toSet()
        val added = context.getBeansOfType(AddEventSource::class.java).values.filter { it.containerType == XdIssue }.flatMap { source ->
            @Suppress("UNCHECKED_CAST")
            source as AddEventSource<XdEntity, XdEntity>
            source.queryTargets(issue, null, EventSelector(), false).filter { it.entity !in storedAdded }.map { source.toAddEvent(issue, it, null) }.toList()
        }
        return (stored + added).sortedBy { it.timestamp }.mapNotNull { event ->
            val category = event.category ?: categories.firstOrNull { it.match(event) } ?: return@mapNotNull null
            if (asked != null && category.getName() !in asked) return@mapNotNull null
            val proxy = category.createProxyEvent(event)
            if (proxy is TargetProxyEvent && !proxy.isAccessible(user)) null else category.createActivity(proxy)
        }
    }
}
