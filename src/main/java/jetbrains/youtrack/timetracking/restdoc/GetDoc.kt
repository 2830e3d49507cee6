/*
 * Supplies the fixed description text for the read endpoint; the builder argument is not used.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object GetDoc : (GapDocStringBuilder) -> Any {
  override fun invoke(doc: GapDocStringBuilder): Any =
    "Read the time tracking settings of the project."
}
