/*
 * Supplies the short description of work schedule settings as the lambda's returned string.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val GlobalTimeTrackingSettingsRestDocClosure1x2x1x1: GapDocStringBuilder.() -> Any = {
    "Work schedule settings."
}
