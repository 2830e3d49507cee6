/*
 * Serves a project's time tracking settings at the timeTrackingSettings path as a singleton REST
 * resource typed as ProjectTimeTrackingSettings.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.persistent.Project
import jetbrains.charisma.plugin.PluginResource
import jetbrains.exodus.database.TransientEntity
import jetbrains.youtrack.gaprest.YouTrackSingletonResource
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings

class TimeTrackingPluginResource : PluginResource<Project> {
    override fun invoke(item: Project): Any = object : YouTrackSingletonResource<ProjectTimeTrackingSettings>(ProjectTimeTrackingSettings::class) {
        // Looked up on every call, so the resource always reflects the project's current settings
        // entity; the cast requires it to be transient.
        override fun getValue(): TransientEntity {
            return getTimeTrackingSettings(item.xdEntity).entity as TransientEntity
        }
    }

    override val path: String get() {
        return "timeTrackingSettings"
    }
}
