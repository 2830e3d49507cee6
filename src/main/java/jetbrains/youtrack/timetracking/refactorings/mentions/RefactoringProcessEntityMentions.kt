/*
 * Re-runs mention extraction over every non-draft, non-deleted issue, together with its comments
 * and work items. apply() queues a background job and marks the refactoring applied as soon as the
 * job is queued. The job switches off issue updates, opens a transaction and runs as root. It then
 * walks issues newest first in batches of 500. Finally blocks undo the principal change and then
 * the update flag, in reverse order.
 */
package jetbrains.youtrack.timetracking.refactorings.mentions

import jetbrains.charisma.persistence.customfields.userActionJobProcessor
import jetbrains.charisma.persistence.security.excludeDraftsAndDeleted
import jetbrains.charisma.persistent.permissions
import jetbrains.charisma.service.userService
import jetbrains.exodus.core.dataStructures.hash.LongHashSet
import jetbrains.exodus.core.execution.Job
import jetbrains.youtrack.core.legacy.transactional
import jetbrains.youtrack.core.persistent.IssueImpl
import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.principalManager
import jetbrains.youtrack.persistent.comments
import jetbrains.youtrack.persistent.mention.AbstractMentionsListener
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.timetracking.persistence.workItems
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.sortedBy

class RefactoringProcessEntityMentions : XdRefactoring() {
    override val name: String
        get() = super.name + "-fix-permissions"

    override fun apply() {
        userActionJobProcessor.queue(object : Job() {
            override fun execute() {
                try {
                    // Switched off outside the transaction and switched back on in the outer
                    // finally, so a failing job cannot leave it off.
                    IssueImpl.setUpdateEnabled(false)
                    transactional {
                        val root = userService.root
                        val manager = principalManager
                        try {
                            // run as root so every issue is visible
                            manager.setTemporaryServerPrincipal(root)
                            // Holds the entity local ids already handled, so an issue that appears
                            // twice in the batched walk is processed only once.
                            val processed = LongHashSet()
                            permissions.excludeDraftsAndDeleted(XdIssue.all())
                                .sortedBy(XdIssue::created, false)
                                .processInBatches("processed %d issues", 500) {
                                    if (!processed.contains(it.entityLocalId)) {
                                        processed.add(it.entityLocalId)
                                        processIssue(it)
                                    }
                                }
                        } finally {
                            manager.unsetTemporaryServerPrincipal()
                        }
                    }
                } finally {
                    IssueImpl.setUpdateEnabled(true)
                }
            }
        })

        // Runs when the job is queued, not when it finishes, so the refactoring counts as applied
        // even if the job later fails.
        markApplied()
    }

    /**
     * Feeds the issue description, each comment's text and each work item's description through
     * the same mention update call.
     */
    private fun processIssue(issue: XdIssue) {
        AbstractMentionsListener.updateMentioned(issue, issue.description)
        issue.comments.asSequence().forEach { AbstractMentionsListener.updateMentioned(it, it.text) }
        issue.workItems.asSequence().forEach { AbstractMentionsListener.updateMentioned(it, it.description) }
    }
}
