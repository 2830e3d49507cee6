/*
 * Returns a constant description of the period field as it appears in an issue, regardless of the
 * builder.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object PeriodFieldRestDocClosure1x2x1: (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String = "Represents the period field in the issue."
}
