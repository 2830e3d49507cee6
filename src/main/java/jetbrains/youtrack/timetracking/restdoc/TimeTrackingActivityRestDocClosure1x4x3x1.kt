/*
 * Returns the same description of the duration value's ID on every call, and never uses its
 * builder argument.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingActivityRestDocClosure1x4x3x1 : Function1<GapDocStringBuilder, Any> {
    override fun invoke(it: GapDocStringBuilder): Any = "The ID of the duration value."
}
