/*
 * Spring service that attaches a project's time tracking settings to the project under the name
 * timeTrackingSettings.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.ProjectPluginExtension
import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import org.springframework.stereotype.Service

@Service
class TimeTrackingProjectPluginExtension() : ProjectPluginExtension {
    override fun getName() = "timeTrackingSettings"

    override fun get(resource: Project): ProjectTimeTrackingSettings {
        // Same lookup as TimeTrackingPluginResource, but the entity is wrapped through
        // XodusDatabase rather than served as a singleton; the cast requires a TransientEntity.
        val timeTrackingSetting = getTimeTrackingSettings(resource.xdEntity).entity
        return XodusDatabase.wrap(ProjectTimeTrackingSettings::class, timeTrackingSetting as TransientEntity)
    }
}
