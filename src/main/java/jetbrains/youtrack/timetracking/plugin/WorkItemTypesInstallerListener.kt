/*
 * On the application's first start, creates the default work item types and adds every existing
 * time tracking settings entity to each type's usages.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.FirstStartOnly
import jetbrains.youtrack.api.application.OnApplicationState
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import kotlinx.dnq.creator.findOrNew
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Component

@Component
class WorkItemTypesInstallerListener : AppLifecycleListener {
    @OnApplicationState(ApplicationState.APP_LIFECYCLE_START)
    @FirstStartOnly
    fun installDefaultWorkItemTypes() {
        XdWorkItemType.restoreDefaultAutoAttached()
        val tts = XdTimeTrackingSettings.all()
        XdWorkItemType.defaultTypeNames.forEach { typeName ->
            val type = XdWorkItemType.findOrNew { this.name = typeName }
            tts.asSequence().forEach { type.usages.add(it) }
            flush()
        }
    }
}
