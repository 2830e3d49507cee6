/*
 * Rebuilds event stubs for the "WorkItem" entity type. It reads every stored work item and maps
 * each one lazily to a stub built from its creation time, author, entity and issue.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.youtrack.event.refactoring.EventRecreationHandler
import jetbrains.youtrack.event.refactoring.EventRecreationStub
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem

import kotlinx.dnq.query.asSequence

import org.springframework.stereotype.Component

@Component
class EventRecreationHandlerWorkItem : EventRecreationHandler {

    override fun getEntityType(): String = "WorkItem"

    /**
     * The final stub argument is always null for work items.
     */
    override fun getStubs(): Sequence<EventRecreationStub> = XdIssueWorkItem.all().asSequence().map { workItem ->
        EventRecreationStub(
                workItem.created,
                workItem.author,
                workItem.entity,
                workItem.issue,
                null
        )
    }
}
