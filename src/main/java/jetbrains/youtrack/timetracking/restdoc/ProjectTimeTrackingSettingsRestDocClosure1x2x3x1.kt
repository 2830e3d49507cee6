/*
 * Returns the fixed permission line naming Update Project; the builder parameter is unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectTimeTrackingSettingsRestDocClosure1x2x3x1 : (GapDocStringBuilder) -> Any {
  override fun invoke(permissions: GapDocStringBuilder): Any =
    "Requires permissions: Update Project"
}
