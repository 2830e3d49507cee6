/*
 * Returns the constant description saying the period value is given in minutes, for any builder.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object PeriodFieldRestDocClosure1x3x5x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String = "Value in minutes."
}
