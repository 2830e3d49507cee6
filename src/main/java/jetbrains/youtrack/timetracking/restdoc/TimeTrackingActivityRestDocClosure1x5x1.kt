/*
 * Supplies a fixed description of a change to a work item's type, and ignores the builder argument
 * it receives.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x5x1 : Function1<GapDocStringBuilder, Any> {
    override fun invoke(it: GapDocStringBuilder): Any = "Represents a change in the <code>type</code> attribute of the work item."
}
