/*
 * Validates edits to time tracking settings and starts background recalculation once they are
 * saved. Before constraints run, a spent time or estimate field that carries a condition is
 * rejected while tracking is enabled, and cleared while it is disabled. After the update, a change
 * of the spent time field queues a spent time recalculation. A change of only the estimate field
 * queues an underestimation job for the project.
 */
package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.exodus.database.exceptions.ConstraintsValidationException
import jetbrains.exodus.database.exceptions.UserConstraintValidationException
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.job.XdRecalculateSpentTimeJob
import jetbrains.youtrack.timetracking.persistence.job.XdRecalculateUnderestimationUserJob
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.util.hasChanges

class TimeTrackingSettingsListener : XdEntityListener<XdTimeTrackingSettings> {

    override fun updatedSyncBeforeConstraints(old: XdTimeTrackingSettings, current: XdTimeTrackingSettings) {
        if (current.spentTime?.condition != null || current.estimate?.condition != null) {
            if (current.enabled) {
                throw ConstraintsValidationException(UserConstraintValidationException(localizer.localizedMsg("TimeTrackingSettingsListener.cant_use_conditional")))
            } else {
                // Clearing both fields lets disabled settings save instead of failing validation.
                current.spentTime = null
                current.estimate = null
            }
        }
    }

    override fun updatedSync(old: XdTimeTrackingSettings, current: XdTimeTrackingSettings) {
        if (old.hasChanges(XdTimeTrackingSettings::spentTime)) {
            recalculateAll(current)
        } else if (old.hasChanges(XdTimeTrackingSettings::estimate)) {
            XdRecalculateUnderestimationUserJob.new {
                project = current.project
            }.onCreate()
        }
    }

    private fun recalculateAll(settings: XdTimeTrackingSettings) {
        val timeSpent = settings.spentTime
        // No job is created when tracking is off or the spent time field was cleared.
        if (settings.enabled && timeSpent != null) {
            val author = loggedInUserOrNull
                ?: throw RuntimeException("Could not start spent time refactoring due to undefined refactoring author")
            XdRecalculateSpentTimeJob.new {
                field = timeSpent.prototype
                project = timeSpent.project
            }.onCreate()
        }
    }
}
