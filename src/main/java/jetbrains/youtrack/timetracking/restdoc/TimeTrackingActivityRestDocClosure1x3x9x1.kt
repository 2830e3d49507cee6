/*
 * Returns the same new-duration description text on every call, and never uses the builder
 * argument passed in.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x3x9x1 : Function1<GapDocStringBuilder, Any> {
    override fun invoke(it: GapDocStringBuilder): Any = "New duration value of the work item."
}
