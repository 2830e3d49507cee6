/*
 * Acts as a property selector: given a settings object, it yields its work item types, typed as
 * Any? so callers get no element type.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.GlobalTimeTrackingSettings

// Reference to the GlobalTimeTrackingSettings.workItemTypes property.
object GlobalTimeTrackingSettingsRestDocClosure1x4x3 : (GlobalTimeTrackingSettings) -> Any? {
    override fun invoke(settings: GlobalTimeTrackingSettings) = settings.workItemTypes
}
