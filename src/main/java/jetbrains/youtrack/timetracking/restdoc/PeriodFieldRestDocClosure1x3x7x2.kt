/*
 * Returns constant description text for the human-readable representation of a period value, for
 * any builder.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object PeriodFieldRestDocClosure1x3x7x2 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String = "Human-readable representation."
}
