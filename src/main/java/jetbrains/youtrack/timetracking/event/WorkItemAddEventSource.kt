/*
 * Supplies work item creation events for issues by querying stored work items rather than recorded
 * events. queryTargets narrows work items by the selector's creation time interval and optional
 * author, either inside one issue or across all non-draft issues. toAddEvent then turns each
 * result into an AddEvent filed under the injected work item category.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.events.EventSelector
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.persistent.XdRealEvent
import jetbrains.youtrack.event.persistent.and
import jetbrains.youtrack.event.source.AddEvent
import jetbrains.youtrack.event.source.AddEventSource
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.workItems
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.query
import kotlinx.dnq.query.reversed
import kotlin.sequences.Sequence
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Qualifier
import org.springframework.stereotype.Component

@Component
class WorkItemAddEventSource: AddEventSource<XdIssue, XdIssueWorkItem>() {

    companion object {
        const val TYPE: String = "TimeTracking"
        const val ID: String = "TT"
    }

    override fun getOrdinal() = 200

    override val type: String
        get() = TYPE

    override val sourceId: String
        get() = ID

    override val containerType: XdEntityType<XdEntity>
        get() = XdIssue

    override val targetType: XdEntityType<XdEntity>
        get() = XdIssueWorkItem

    /**
     * Injected by the "workItemCategory" qualifier; reading it before injection, as toAddEvent
     * does, throws UninitializedPropertyAccessException.
     */
    @Autowired
    @Qualifier("workItemCategory")
    lateinit var sourceCategory: EventCategory

    override fun queryTargets(container: XdIssue?, target: XdIssueWorkItem?, selector: EventSelector,
                              reverse: Boolean): Sequence<XdIssueWorkItem> {
        val timeNode = selector.createTimeIntervalNode("created")
        // With no author in the selector this is null, so no author filter is applied.
        val authorNode = selector.author?.let { LinkEqual("author", it) }

        // The combined node can be null, in which case the query below is left unfiltered.
        val searchNode = and(authorNode, timeNode)

        // Without a container, work items whose issue has a draft owner are excluded, so draft
        // issues never yield events.
        var query = container?.workItems ?: (XdIssueWorkItem.filter { it.issue.draftOwner.eq(null) })
        if (searchNode != null) {
            // If applying the node gives null, the unfiltered query is kept.
            query = query.query(searchNode) ?: query
        }

        // The order is reversed before conversion when reverse is set; the sequence is lazy.
        return (if (reverse) query.reversed() else query).asSequence()
    }

    override fun toAddEvent(container: XdIssue?, target: XdIssueWorkItem, timestamp: Long?): Event {
        // Without a container, the work item's own issue is used, and a null timestamp falls back
        // to the item's creation time.
        val finalIssue = container ?: target.issue
        return AddEvent(finalIssue, target, timestamp ?: target.created, target.author, sourceCategory,
                XdRealEvent)
    }

}
