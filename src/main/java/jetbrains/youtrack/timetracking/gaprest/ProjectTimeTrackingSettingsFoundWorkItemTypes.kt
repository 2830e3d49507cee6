package jetbrains.youtrack.timetracking.gaprest

import jetbrains.youtrack.gaprest.db.util.find

/**
 * Resolves each work item type in the settings' workItemTypes through find and returns them in
 * that collection's iteration order.
 */
internal object ProjectTimeTrackingSettingsFoundWorkItemTypes : (ProjectTimeTrackingSettings) -> Collection<WorkItemType> {
  override fun invoke(it: ProjectTimeTrackingSettings): Collection<WorkItemType> = it.workItemTypes.map {
    it.find()
  }
}
