/*
 * Exposes the read-only id of ProjectTimeTrackingSettings as a reflective property object; get
 * casts the receiver, so a receiver of any other type throws ClassCastException.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.ProjectTimeTrackingSettings
import kotlin.jvm.internal.PropertyReference1Impl

// Read-only property reference to ProjectTimeTrackingSettings::id
internal object ProjectTimeTrackingSettingsRestDocClosure1x1x3 : PropertyReference1Impl(
  ProjectTimeTrackingSettings::class.java, "id", "getId()Ljava/lang/String;", 0
) {
  override fun get(receiver: Any?): Any? = (receiver as ProjectTimeTrackingSettings).id
}
