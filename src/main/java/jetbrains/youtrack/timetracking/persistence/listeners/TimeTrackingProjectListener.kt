/*
 * Gives every newly added project its time tracking settings before constraints are checked.
 */
package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.util.getSafe

class TimeTrackingProjectListener : XdEntityListener<XdProject> {
    override fun addedSyncBeforeConstraints(added: XdProject) {
        // Settings are created only when the project has none yet, so a project never gets a
        // second settings entity.
        if (added.getSafe(XdProject::timeTrackingSettings) == null) {
            XdTimeTrackingSettings.new(added)
        }
    }
}
