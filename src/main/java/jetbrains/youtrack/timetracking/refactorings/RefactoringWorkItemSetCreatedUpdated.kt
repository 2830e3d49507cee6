/*
 * Backfills the created and updated timestamps of work items and drafts whose created value is
 * null, running two batched passes before marking the migration applied.
 */
package jetbrains.youtrack.timetracking.refactorings

import jetbrains.youtrack.event.persistent.getRealEventsDirect
import jetbrains.youtrack.event.rollback.SingleEvent
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdWorkItemDraft
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter

class RefactoringWorkItemSetCreatedUpdated : XdRefactoring() {
    override fun apply() {
        // The work item's events are wrapped as SingleEvent values, and the first one's timestamp
        // becomes created. If there are no events, created falls back to _date.
        XdIssueWorkItem.filter { it.created eq null }
                .processInBatchesReducingSequence(
                        "Processed %d work items") { workItem ->
                    val events = workItem.getRealEventsDirect(null).asIterable()
                            .map { SingleEvent(it) }
                    workItem.created = events.firstOrNull()?.timestamp ?: workItem._date

                    // Updated is set only when there are two or more events. For example, with
                    // three events, updated gets the third event's timestamp.
                    if (events.size > 1) {
                        workItem.updated = events.lastOrNull()?.timestamp
                    }
                }

        // No event lookup is done for drafts, so each draft gets the current time as its created
        // value.
        XdWorkItemDraft.filter { it.created eq null }
                .processInBatchesReducingSequence(
                        "Processed %d work items drafts") { workItemDraft ->
                    workItemDraft.created = System.currentTimeMillis()
                }
        markApplied()
    }
}
