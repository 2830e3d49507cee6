/*
 * Keeps an issue's spent-time field in step with its work items. Each add, edit or removal of an
 * item becomes a signed minute delta for updateSpentTime. That method applies the delta to the
 * project's spent-time field and then recomputes under-estimation. The listener is a Spring
 * component with an injected profile service. When an item is added, it also records that item as
 * its creator's last created work item.
 */
package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.teamsys.dnq.runtime.util.DnqUtils
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.calculateUnderEstimation
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.plugin.profile.TimeTrackingProfileService
import jetbrains.youtrack.timetracking.scaleService
import kotlinx.dnq.listener.XdEntityListener
import kotlinx.dnq.toXd
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

@Component
class IssueWorkItemsListener : XdEntityListener<XdIssueWorkItem> {
    @Autowired
    private lateinit var timeTrackingProfileService: TimeTrackingProfileService

    override fun addedSyncBeforeConstraints(added: XdIssueWorkItem) {
        // Items added to a new, non-draft issue are not counted here; drafts and existing issues
        // get the full duration added.
        if (!added.issue.isNew || added.issue.isDraft) {
            updateSpentTime(added.issue, added.duration)
        }

        timeTrackingProfileService.getTimeTrackingProfile(added.creator).lastCreatedWorkItem = added
    }

    override fun updatedSyncBeforeConstraints(old: XdIssueWorkItem, current: XdIssueWorkItem) {
        // When an item moves between issues, the old issue first loses the old duration. An edit
        // on the same issue from 30 to 45 minutes adds a delta of 15 below.
        if (old.issue != current.issue) updateSpentTime(old.issue, -old.duration)
        // an item moved to an existing issue adds all of its duration there; a new issue sums its items itself
        updateSpentTime(current.issue, current.duration - if (old.issue != current.issue && !current.issue.isNew) 0 else old.duration)
    }

    override fun removedSyncBeforeConstraints(removed: XdIssueWorkItem) {
        // Re-resolve the issue by its persistent id
        val issue = DnqUtils.fromPersistentId(DnqUtils.toPersistentId(removed.issue.entity)).toXd<XdIssue>()
        updateSpentTime(issue, -removed.duration)
    }

    private fun updateSpentTime(issue: XdIssue, delta: Int) {
        if (!scaleService.isScaling && !issue.isRemoved && issue.project.getTimeTrackingSettings().enabled) {
            val spentTime = issue.project.getTimeTrackingSettings().spentTime
            if (spentTime != null) {
                // A missing value counts as 0, and a total of 0 or less clears the field, so 20
                // minutes minus a 30-minute item stores null rather than -10.
                val valueInMinutes = periodFieldType.getValueInMinutes(issue, spentTime.prototype) ?: 0
                periodFieldType.setValueInMinutes(issue, spentTime.prototype,
                        if (valueInMinutes + delta > 0) valueInMinutes + delta else null,
                        true)

                issue.calculateUnderEstimation()
            }
        }
    }
}
