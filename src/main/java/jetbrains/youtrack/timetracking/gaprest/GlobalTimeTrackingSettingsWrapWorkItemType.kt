package jetbrains.youtrack.timetracking.gaprest

import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

// A stored work item type as its REST entity
internal object GlobalTimeTrackingSettingsWrapWorkItemType : (XdWorkItemType) -> WorkItemType {
    /**
     * Maps one stored type to one WorkItemType view; nothing is written.
     */
    override fun invoke(type: XdWorkItemType): WorkItemType = XodusDatabase.wrap(WorkItemType::class.java, type.entity)
}
