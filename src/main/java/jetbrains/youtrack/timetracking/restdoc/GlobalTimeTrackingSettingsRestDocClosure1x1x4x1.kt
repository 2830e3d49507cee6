/*
 * Yields the description text for the ID of the server time tracking settings.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val GlobalTimeTrackingSettingsRestDocClosure1x1x4x1: GapDocStringBuilder.() -> Any = {
    "The ID of the server time tracking settings."
}
