/*
 * Supplies a fixed description of a duration value and its presentation, and ignores the builder
 * argument it receives.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x4x1 : Function1<GapDocStringBuilder, Any> {
    override fun invoke(it: GapDocStringBuilder): Any = "Represents the duration value and its visual presentation."
}
