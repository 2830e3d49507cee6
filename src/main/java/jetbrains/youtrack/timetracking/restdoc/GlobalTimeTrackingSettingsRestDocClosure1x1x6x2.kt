/*
 * Yields the description text for available work item types as its return value.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val GlobalTimeTrackingSettingsRestDocClosure1x1x6x2: GapDocStringBuilder.() -> Any = {
    "The list of available work item types."
}
