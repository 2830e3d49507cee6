/*
 * Returns the description of the server's work schedule settings and runs with a
 * GapDocStringBuilder receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val GlobalTimeTrackingSettingsRestDocClosure1x1x8x2: GapDocStringBuilder.() -> Any = {
    "Server's work schedule settings."
}
