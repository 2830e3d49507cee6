/*
 * Refills a cleared estimate with the sum of its subtasks' estimates. This happens when an issue
 * that stays in the same project has its estimate dropped and it has subtasks. If time tracking
 * has an estimate field, under-estimation is recomputed on every such update.
 */
package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.subtasks
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.persistence.calculateUnderEstimation
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.isNotEmpty

class ResetEstimationValueListener : XdEntityListener<XdIssue> {
    override fun updatedSyncBeforeConstraints(old: XdIssue, current: XdIssue) {
        // Issues that changed project are skipped entirely, including the under-estimation update.
        if (old.project != current.project) {
            return
        }

        val settings = current.project.getTimeTrackingSettings()
        val estimate = if (settings.enabled) settings.estimate else null

        if (estimate != null) {
            val oldValue = periodFieldType.getValueInMinutes(old, estimate.prototype) ?: 0
            val newValue = periodFieldType.getValueInMinutes(current, estimate.prototype) ?: 0

            // Only a drop from a positive value to none triggers this. For example, 120 cleared on
            // an issue with subtasks at 60 and 30 becomes 90.
            if (oldValue > 0 && newValue == 0 && current.subtasks.isNotEmpty()) {
                val recalculatedValue = estimate.prototype.collectValues(current.subtasks.asIterable())
                periodFieldType.setValueInMinutes(current, estimate.prototype, recalculatedValue, false)
            }

            current.calculateUnderEstimation()
        }
    }
}
