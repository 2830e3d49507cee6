/*
 * When an issue is copied, clears the spent time field on the copy so it does not inherit the
 * original's logged time.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.charisma.plugin.IssueCopyHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import org.springframework.stereotype.Service

@Service
class SpentTimeIssueCopyHandler : IssueCopyHandler {
    override fun handle(from: XdIssue, to: XdIssue) {
        // Nothing happens when the source project has no spent time field or that field has no
        // prototype.
        from.project.getTimeTrackingSettings().spentTime?.let {
            it.prototype?.setValue(to, null)
        }
    }
}
