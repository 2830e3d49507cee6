/*
 * Exposes the Boolean enabled flag of ProjectTimeTrackingSettings as a mutable property reference
 * whose get and set cast the untyped receiver and value.
 */
package jetbrains.youtrack.timetracking.gaprest

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ProjectTimeTrackingSettingsEnabledProperty : MutablePropertyReference1Impl(ProjectTimeTrackingSettings::class.java,
  "enabled", "getEnabled()Z", 0) {
  override fun get(receiver: Any?): Any? = (receiver as ProjectTimeTrackingSettings).enabled
  override fun set(receiver: Any?, value: Any?) {
    (receiver as ProjectTimeTrackingSettings).enabled = value as Boolean
  }
}
