/*
 * Calls periodFieldType's syncValues for the spent-time and estimation fields when an issue's
 * subtask links change or an issue is created. Both handlers run before constraint checks and
 * return early when time tracking is off for the project, when the issue is a draft, or when the
 * subtask link type is missing, which is logged as an error. The spent-time field syncs on the
 * issue itself, while estimation has extra checks.
 */
package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.links.getAddedLinkedIssues
import jetbrains.charisma.links.getRemoveLinkedIssues
import jetbrains.charisma.persistent.issueLinkTypeAux
import jetbrains.charisma.persistent.link.DirectedLink
import jetbrains.charisma.persistent.link.LinkDirection
import jetbrains.youtrack.api.application.ruleEngine
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.getSubtasks
import jetbrains.youtrack.persistent.issue.calculateParent
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.shouldEditEstimate
import jetbrains.youtrack.timetracking.scaleService
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.query.isNotEmpty
import mu.KLogging
import org.springframework.stereotype.Component

@Component
class IssueSubtasksListener : XdEntityListener<XdIssue> {
    companion object : KLogging()

    override fun updatedSyncBeforeConstraints(old: XdIssue, current: XdIssue) {
        if (ruleEngine.isDisabled) {
            return
        }
        /**
         * This skips the sync while a rescale is under way, so scaling does not cause a sync, and
         * it leaves deleted and draft issues alone.
         */
        if (scaleService.isScaling || current.isDraft || current.deleted) {
            return
        }
        val tts = getTimeTrackingSettings(current.project)
        if (!tts.enabled) {
            return
        }

        val subtask = issueLinkTypeAux.subtask
        if (subtask == null) {
            logger.error { "Skip time tracking subtasks update in ${current.idReadable} : the subtask link prototype wasn't found" }
            return
        }

        val subtaskLink = DirectedLink(subtask, LinkDirection.OUTWARD)
        /**
         * Only outward subtask links added or removed in this update count, so other edits to the
         * issue never trigger a sync.
         */
        val isSubtasksChanged = current.getAddedLinkedIssues(subtaskLink).isNotEmpty() || current.getRemoveLinkedIssues(subtaskLink).isNotEmpty()
        if (isSubtasksChanged) {
            tts.spentTime?.let {
                syncValues(current, it.prototype, true)
            }
            tts.estimate?.let {
                // The check reads the old state, so the issue as it was before this change decides
                // whether the estimate may be edited.
                if (old.shouldEditEstimate()) {
                    syncValues(current, it.prototype, false)
                }
            }
        }
    }

    override fun addedSyncBeforeConstraints(added: XdIssue) {
        val settings = getTimeTrackingSettings(added.project)
        if (!settings.enabled || added.isDraft) {
            return
        }

        if (issueLinkTypeAux.subtask == null) {
            logger.error { "Skip time tracking subtasks update in ${added.idReadable} : the subtask link prototype wasn't found" }
            return
        }

        val subtasks = added.getSubtasks()

        settings.spentTime?.let {
            syncValues(added, it.prototype, true)
        }

        settings.estimate?.also {
            if (subtasks.isNotEmpty()) {
                // When the new issue has subtasks, its estimate is synced only if it already holds
                // a value.
                if (it.prototype.getValue(added) != null) {
                    syncValues(added, it.prototype, false)
                }
            } else {
                // When the new issue has no subtasks, it may be a subtask itself, so the estimate
                // sync goes to its parent if that parent allows estimate edits.
                added.calculateParent()?.takeIf { parent -> parent.shouldEditEstimate() }?.let { p ->
                    syncValues(p, it.prototype, false)
                }
            }
        }
    }

    private fun syncValues(issue: XdIssue, prototype: XdCustomFieldPrototype, isSpentTime: Boolean) {
        with(periodFieldType) { issue.syncValues(prototype, isSpentTime) }
    }
}
