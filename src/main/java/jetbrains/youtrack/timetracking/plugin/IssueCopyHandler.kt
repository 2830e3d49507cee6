/*
 * When an issue is copied, the copy's spent-time field is set to null, if the source project's
 * time tracking settings define one.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.charisma.plugin.XdIssueCopyHandler
import jetbrains.youtrack.persistent.XdIssue
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import org.springframework.stereotype.Service

@Service
class IssueCopyHandler : XdIssueCopyHandler {
    override fun handle(from: XdIssue, to: XdIssue) {
        getTimeTrackingSettings(from.project).spentTime?.prototype?.setValue(to, null)
    }
}
