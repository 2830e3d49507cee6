/*
 * Returns fixed description text for the settings ID; the builder argument is ignored.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x4x1 : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any =
    "The ID of the project time tracking settings."
}
