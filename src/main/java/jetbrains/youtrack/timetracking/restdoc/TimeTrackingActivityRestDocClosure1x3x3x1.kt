/*
 * Supplies a fixed description of the ID of a duration change, and ignores the builder argument it
 * receives.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x3x3x1 : Function1<GapDocStringBuilder, Any> {
    override fun invoke(it: GapDocStringBuilder): Any = "The ID of the change in the <code>duration</code> attribute of a work item."
}
