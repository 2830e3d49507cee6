/*
 * Rebuilds an issue's mention data after one of its work items is removed.
 */
package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.persistent.mention.AbstractMentionsListener
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlinx.dnq.toXd
import org.springframework.stereotype.Component

@Component
class WorkItemRemoveMentionsListener : SelfRegisteredXdListener<XdIssueWorkItem>() {

    override fun removedSyncBeforeConstraints(removed: XdIssueWorkItem) {
        // If the whole issue is being removed, there is nothing to rebuild.
        if (removed.issue.isRemoved) return

        // The issue is looked up again by its persistent id instead of being used through the
        // removed item's link.
        val issue = DnqUtils.fromPersistentId(DnqUtils.toPersistentId(removed.issue.entity)).toXd<XdIssue>()
        AbstractMentionsListener.denormalizeMentions(issue)
    }
}
