package jetbrains.youtrack.timetracking.gaprest

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistent.Issue
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.timetracking.periodField.DurationValue
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import kotlinx.dnq.query.contains

/** What a new work item of [issue] starts with: the values of the user's last created work item. */
@RestInternal
open class WorkItemTemplate(@get:JsonIgnore val lastWorkItem: IssueWorkItem? = null, @get:JsonIgnore val issue: Issue? = null) : Entity() {
    open val duration: DurationValue? get() = lastWorkItem?.duration

    /** The last item's type, if the issue's project uses it. */
    open val type: WorkItemType?
        get() = lastWorkItem?.type?.takeIf { type -> type.xdEntity in issue!!.xdEntity.project.getTimeTrackingSettings().workItemTypes }
}
