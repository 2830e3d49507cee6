/*
 * Supplies the global work time settings as a REST WorkTimeSettings entity, wrapping the stored
 * workTimeSettings entity through XodusDatabase each time it is invoked.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.workTimeSettings

// The global settings' WorkTimeSettings value
internal object GlobalTimeTrackingSettingsWorkTimeSettingsValue : () -> WorkTimeSettings {
    override fun invoke(): WorkTimeSettings = XodusDatabase.wrap(WorkTimeSettings::class.java, workTimeSettings.entity)
}
