/*
 * Returns constant description text for an issue's period field value, regardless of the builder
 * passed.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object PeriodFieldRestDocClosure1x2x5x2: (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder): String = "Value of the period field in the issue."
}
