/*
 * Exposes the nullable estimate custom field of ProjectTimeTrackingSettings as a mutable property
 * reference; get reads it, and set casts the value to ProjectCustomField?, so null clears it.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.customfields.rest.ProjectCustomField
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ProjectTimeTrackingSettingsEstimateProperty : MutablePropertyReference1Impl(ProjectTimeTrackingSettings::class.java,
  "estimate", "getEstimate()Ljetbrains/charisma/customfields/rest/ProjectCustomField;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as ProjectTimeTrackingSettings).estimate
  override fun set(receiver: Any?, value: Any?) {
    (receiver as ProjectTimeTrackingSettings).estimate = value as ProjectCustomField?
  }
}
