/*
 * Returns the same description of removed types on every call, and never uses the builder argument
 * passed in.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x5x7x1 : Function1<GapDocStringBuilder, Any> {
    override fun invoke(it: GapDocStringBuilder): Any = "List of removed types in the work item."
}
