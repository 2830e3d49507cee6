package jetbrains.youtrack.timetracking.plugin

import jetbrains.charisma.plugin.IssueCopyHandler
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.persistence.workItems
import kotlinx.dnq.query.asSequence
import org.springframework.stereotype.Service

@Service
class WorkItemCopyHandler : IssueCopyHandler {

    /**
     * Work items of non-draft sources, or of issues in different projects, are left untouched.
     */
    override fun handle(from: XdIssue, to: XdIssue) {
        /**
         * Rebind work items of a draft issue to the copy if copying occurs within the same project.
         */
        if (from.project == to.project && from.isDraft) {
            // This moves the work items rather than copying them. They leave the draft and stay
            // only on the copy.
            from.workItems.asSequence().forEach { it.issue = to }
        }
    }
}
