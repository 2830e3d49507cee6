/*
 * Exposes the attributes property of ProjectTimeTrackingSettings as a reflective mutable property
 * object, with get and set each casting the receiver, so a receiver of another type throws
 * ClassCastException.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.ProjectTimeTrackingSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference to ProjectTimeTrackingSettings::attributes
internal object ProjectTimeTrackingSettingsRestDocClosure1x1x15 : MutablePropertyReference1Impl(
  ProjectTimeTrackingSettings::class.java, "attributes", "getAttributes()Ljava/util/Collection;", 0
) {
  override fun get(receiver: Any?): Any? = (receiver as ProjectTimeTrackingSettings).attributes

  /**
   * The element type is erased at run time, so the cast in set is unchecked.
   */
  @Suppress("UNCHECKED_CAST")
  override fun set(receiver: Any?, value: Any?) {
    (receiver as ProjectTimeTrackingSettings).attributes = value as Collection<Nothing>?
  }
}
