/*
 * Returns constant description text for the ID of a period-type project custom field, whatever
 * builder is given.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object PeriodFieldRestDocClosure1x1x3x1: (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String = "The ID of the period-type project custom field."
}
