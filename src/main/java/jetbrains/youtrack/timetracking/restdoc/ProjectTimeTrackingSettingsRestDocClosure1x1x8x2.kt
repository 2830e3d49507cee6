/*
 * Returns fixed text describing the estimation field and its rule that the field must be attached
 * to the project.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x8x2 : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any =
    "The custom field that is used for estimation in the project. The field must be attached to the project."
}
