/*
 * Returns fixed description text for the work item attributes list; the builder argument goes
 * unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x16x1 : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any =
    "The list of work item attributes available in this project."
}
