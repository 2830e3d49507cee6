/*
 * Returns the fixed top-level description of the global time tracking settings resource; the
 * builder argument goes unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GlobalTimeTrackingSettingsRestDocClosure1x4x6x1 : (GapDocStringBuilder) -> Any {
  override fun invoke(builder: GapDocStringBuilder) =
    "This resource lets you configure the system-wide work time settings."
}
