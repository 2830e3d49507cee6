/*
 * Backs the many-to-many link between time tracking settings and work item types with a source
 * that lists the owner's linked types in ordinal order.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntitiesManyToMany
import kotlinx.dnq.query.toList

class ProjectTimeTrackingSettingsSortedWorkItemTypes internal constructor(source: ProjectTimeTrackingSettings,
                              name: String,
                              oppositeName: String,
                              type: Class<out WorkItemType>,
                              private val owner: ProjectTimeTrackingSettings) :
  LinkDatabaseEntitiesManyToMany<ProjectTimeTrackingSettings, WorkItemType>(source, name, oppositeName, type) {
  /**
   * Recomputed on every read: the owner's types are copied into a list, sorted ascending by
   * ordinal (equal ordinals keep their order, since sortedBy is stable), then unwrapped to raw
   * entities.
   */
  override val iterable: Iterable<Entity> get() = owner.xdEntity.workItemTypes.toList()
    .sortedBy { it.ordinal }
    .map { it.entity }
}
