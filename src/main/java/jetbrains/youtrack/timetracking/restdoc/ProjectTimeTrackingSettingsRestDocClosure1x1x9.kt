/*
 * Exposes the timeSpent field of ProjectTimeTrackingSettings as a reflective mutable property
 * object; the signature string names the getter with its ProjectCustomField return type.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.youtrack.timetracking.gaprest.ProjectTimeTrackingSettings
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference to ProjectTimeTrackingSettings::timeSpent
internal object ProjectTimeTrackingSettingsRestDocClosure1x1x9 : MutablePropertyReference1Impl(
  ProjectTimeTrackingSettings::class.java, "timeSpent",
  "getTimeSpent()Ljetbrains/charisma/customfields/rest/ProjectCustomField;", 0
) {
  override fun get(receiver: Any?): Any? = (receiver as ProjectTimeTrackingSettings).timeSpent

  /**
   * A null value passes the nullable cast and is stored, clearing the field; a value of another
   * type throws ClassCastException.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as ProjectTimeTrackingSettings).timeSpent = value as ProjectCustomField?
  }
}
