/*
 * Maps time tracking settings to the project they belong to, or null when the settings have none.
 */
package jetbrains.youtrack.timetracking

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings

internal object TimeTrackingProviderImplSettingsProject : (XdTimeTrackingSettings) -> XdProject? {
    override fun invoke(settings: XdTimeTrackingSettings): XdProject? = settings.project
}
