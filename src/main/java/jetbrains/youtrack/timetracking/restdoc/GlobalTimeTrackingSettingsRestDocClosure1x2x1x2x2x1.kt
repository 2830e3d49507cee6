/*
 * Returns an HTML anchor to the work time settings page, written as a raw string so its quotes
 * need no escaping.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

val GlobalTimeTrackingSettingsRestDocClosure1x2x1x2x2x1: GapDocStringBuilder.() -> Any = {
    """<a href="resource-api-admin-timeTrackingSettings-workTimeSettings.xml">Work Time Settings</a>"""
}
