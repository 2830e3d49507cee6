/*
 * Exposes global time-tracking settings as one REST resource. Reads build the work item type list
 * and the attribute prototype list from every stored record, and types come back sorted by their
 * stored ordinal. Updates copy the three editable settings, then replace the stored type set with
 * the incoming list, renumbering ordinals in list order, then apply the prototype collection.
 * Reading and updating need different permissions.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.editableDelegate
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.gap.resource.update
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.findOrCreate
import jetbrains.youtrack.gaprest.util.SingletonEntity
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributePrototype
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributeResourceFactory
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.toList

@RestPublic
open class GlobalTimeTrackingSettings : SingletonEntity() {

  val workTimeSettings: WorkTimeSettings by editableDelegate {
    GlobalTimeTrackingSettingsWorkTimeSettingsValue()
  }

  val workItemTypes: List<WorkItemType> by readOnlyDelegate {
    // Each stored type is wrapped, so the order clients see comes only from ordinal, which
    // updateFrom rewrites.
    XdWorkItemType.all().asSequence().map(GlobalTimeTrackingSettingsWrapWorkItemType).sortedBy { it.ordinal }.toMutableList()
  }.resource(WorkItemTypeResourceFactory)

  @RestInternal
  val workTypeSorting: WorkTypeSorting by editableDelegate {
    GlobalTimeTrackingSettingsWorkTypeSortingValue()
  }

  @RestInternal
  val workTypeSortOrder: WorkTypeSortOrder by editableDelegate {
    GlobalTimeTrackingSettingsWorkTypeSortOrderValue()
  }

  val attributePrototypes: List<WorkItemAttributePrototype> by readOnlyDelegate {
    // Prototypes are returned in query order; nothing here sorts them.
    XdWorkItemAttributePrototype.all().asSequence()
      .map { XodusDatabase.wrap(WorkItemAttributePrototype::class.java, it.entity) }
      .toMutableList()
  }.resource(WorkItemAttributeResourceFactory)

  override fun updateFrom(that: Entity) {
    update(that, GlobalTimeTrackingSettings::workTimeSettings)
    update(that, GlobalTimeTrackingSettings::workTypeSorting)
    update(that, GlobalTimeTrackingSettings::workTypeSortOrder)

    that as GlobalTimeTrackingSettings

    // Types change only when the incoming entity provides the list; otherwise stored types and
    // ordinals stay untouched.
    if (that.provides(GlobalTimeTrackingSettings::workItemTypes)) {
      // Unknown incoming types are created, so only stored types missing from the list get deleted
      // below.
      val newTypes = that.workItemTypes.map { it.findOrCreate() }
      val newTypesIds = newTypes.map { it.id }.toSet()
      // drop stored types missing from the new list, then renumber the rest in list order
      (XdWorkItemType.all().toList()).forEach {
        if (!newTypesIds.contains(it.xdId)) {
          it.delete()
        }
      }
      var idx = 0
      // For an incoming list [B, A, C], B gets 0, A gets 1 and C gets 2.
      newTypes.forEach { it.ordinal = idx++ }
    }

    applyCollection(that, GlobalTimeTrackingSettings::attributePrototypes) {
      val addedPrototypes = it.attributePrototypes
      // find resolves each prototype to an existing record; unlike types, none is created.
      addedPrototypes.map { it.find() }
    }
  }

  /**
   * Reading needs READ_WORK_ITEM, but updating needs ADMIN_UPDATE_APP.
   */
  override fun isAccessible(): Boolean = security.hasPermission(loggedInUser, Permission.READ_WORK_ITEM)

  override fun canUpdate(): Boolean = security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
}
