package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.customfields.rest.ProjectCustomField
import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * Exposes the nullable timeSpent custom field of ProjectTimeTrackingSettings as a mutable property
 * reference; get reads it, and set casts the value to ProjectCustomField?, so passing null clears
 * it.
 */
internal object ProjectTimeTrackingSettingsTimeSpentProperty : MutablePropertyReference1Impl(ProjectTimeTrackingSettings::class.java,
  "timeSpent", "getTimeSpent()Ljetbrains/charisma/customfields/rest/ProjectCustomField;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as ProjectTimeTrackingSettings).timeSpent
  override fun set(receiver: Any?, value: Any?) {
    (receiver as ProjectTimeTrackingSettings).timeSpent = value as ProjectCustomField?
  }
}
