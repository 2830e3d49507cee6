/*
 * Rebuilds a non-draft issue's spent time after it moves to another project, depending on whether
 * the old and new projects track spent time. If both do with different fields, the issue is
 * recalculated. If only the new one does, it is recalculated with a flag set when the old project
 * lacks the new field. If only the old one does, the rest of the work falls on the parent.
 */
package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.calculateUnderEstimation
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.recalculate
import jetbrains.charisma.customfields.persistence.getProjectCustomField
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.util.hasChanges

/**
 * Should update spent time when project was changed
 */
class TimeTrackingIssueProjectListener : XdEntityListener<XdIssue> {
    override fun updatedSyncBeforeConstraints(old: XdIssue, current: XdIssue) {
        if (current.isDraft)
            return

        if (current.hasChanges(XdIssue::project)) {
            val tts = current.project.getTimeTrackingSettings()
            val oldTts = old.project.getTimeTrackingSettings()

            if (oldTts.getHasSpentTime()) {
                if (tts.getHasSpentTime()) {
                    // The same field in both projects leaves the stored value valid, so nothing is
                    // recalculated.
                    if (tts.spentTime != oldTts.spentTime) {
                        current.recalculate(false)
                    }
                } else {
                    val prototype = oldTts.spentTime!!.prototype
                    // This runs only when the new project lacks the old field. The issue's old
                    // minutes are then taken off its parent's own spent-time field, clamped at 0,
                    // so a parent at 50 with an issue at 80 stores 0.
                    if (current.project.getProjectCustomField(prototype) == null) {
                        current.parent?.let {
                            val parentTTS = it.project.getTimeTrackingSettings()
                            if (parentTTS.getHasSpentTime()) {
                                val result = (periodFieldType.getValueInMinutes(it, parentTTS.spentTime!!.prototype) ?: 0) -
                                        (periodFieldType.getValueInMinutes(old, prototype) ?: 0)

                                periodFieldType.setValueInMinutes(it, parentTTS.spentTime!!.prototype, if (result > 0) result else 0, true)
                                it.calculateUnderEstimation()
                            }
                        }
                    }
                }
            } else if (tts.getHasSpentTime()) {
                current.recalculate(old.project.getProjectCustomField(tts.spentTime!!.prototype) == null)
            }
        }
    }

    /**
     * True only when tracking is enabled and a spent-time field is set, which the !! on spentTime
     * above relies on.
     */
    private fun XdTimeTrackingSettings.getHasSpentTime(): Boolean = enabled && spentTime != null
}
