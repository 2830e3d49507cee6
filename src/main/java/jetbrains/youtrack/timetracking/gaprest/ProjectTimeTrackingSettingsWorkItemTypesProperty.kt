/*
 * Exposes the workItemTypes collection of ProjectTimeTrackingSettings as a mutable property
 * reference over an untyped receiver and value.
 */
package jetbrains.youtrack.timetracking.gaprest

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ProjectTimeTrackingSettingsWorkItemTypesProperty : MutablePropertyReference1Impl(ProjectTimeTrackingSettings::class.java,
  "workItemTypes", "getWorkItemTypes()Ljava/util/Collection;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as ProjectTimeTrackingSettings).workItemTypes
  override fun set(receiver: Any?, value: Any?) {
    // Generics are erased, so this cast checks only that the value is a Collection, not the type
    // of its elements.
    @Suppress("UNCHECKED_CAST")
    (receiver as ProjectTimeTrackingSettings).workItemTypes = value as Collection<WorkItemType>
  }
}
