/*
 * Exposes the enabled flag of ProjectTimeTrackingSettings as a reflective mutable property object,
 * reading and writing it through casts of the receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.ProjectTimeTrackingSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference to ProjectTimeTrackingSettings::enabled
internal object ProjectTimeTrackingSettingsRestDocClosure1x1x5 : MutablePropertyReference1Impl(
  ProjectTimeTrackingSettings::class.java, "enabled", "getEnabled()Z", 0
) {
  override fun get(receiver: Any?): Any? = (receiver as ProjectTimeTrackingSettings).enabled

  /**
   * The value is cast to a non-null Boolean, so a null value throws instead of being stored.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as ProjectTimeTrackingSettings).enabled = value as Boolean
  }
}
