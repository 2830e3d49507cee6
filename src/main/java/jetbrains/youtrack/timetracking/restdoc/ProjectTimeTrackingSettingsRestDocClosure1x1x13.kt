/*
 * Property reference, as an object, that reads the project of a ProjectTimeTrackingSettings; get
 * throws a cast exception for any other receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.ProjectTimeTrackingSettings

import kotlin.jvm.internal.PropertyReference1Impl

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x13 : PropertyReference1Impl(ProjectTimeTrackingSettings::class.java, "project", "getProject()Ljetbrains/charisma/persistent/Project;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as ProjectTimeTrackingSettings).project
  }
}
