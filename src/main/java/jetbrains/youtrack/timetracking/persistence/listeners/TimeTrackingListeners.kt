/*
 * Once the service locator has initialised, registers the time-tracking entity listeners with the
 * transient changes multiplexer. There are three for issues and one each for work items,
 * time-tracking settings and projects. Only the work-item listener is an injected Spring bean, so
 * its autowired profile service is set. The others are constructed directly here.
 */
package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.exodus.entitystore.TransientChangesMultiplexer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.spring.runtime.ServiceLocatorListener
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import kotlinx.dnq.listener.addListener
import org.springframework.stereotype.Component

@Component
class TimeTrackingListeners(private val transientChangesMultiplexer: TransientChangesMultiplexer,
                            private val issueWorkItemsListener: IssueWorkItemsListener) : ServiceLocatorListener {

    override fun onAfterInit() {
        transientChangesMultiplexer.addListener(XdIssue, TimeTrackingIssueProjectListener())
        transientChangesMultiplexer.addListener(XdIssue, ResetEstimationValueListener())
        transientChangesMultiplexer.addListener(XdIssue, IssueSubtasksListener())
        transientChangesMultiplexer.addListener(XdIssueWorkItem, issueWorkItemsListener)
        transientChangesMultiplexer.addListener(XdTimeTrackingSettings, TimeTrackingSettingsListener())
        transientChangesMultiplexer.addListener(XdProject, TimeTrackingProjectListener())
    }
}
