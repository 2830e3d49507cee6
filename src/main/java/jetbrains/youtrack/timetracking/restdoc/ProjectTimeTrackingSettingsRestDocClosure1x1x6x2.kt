/*
 * Returns fixed HTML text describing the enabled flag, with code tags around the literal boolean
 * values; the builder is unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x6x2 : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any =
    "When <code>true</code>, the time tracking in the project is enabled. Otherwise, <code>false</code>."
}
