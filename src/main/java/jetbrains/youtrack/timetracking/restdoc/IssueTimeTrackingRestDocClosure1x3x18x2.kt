/*
 * Ignores the given documentation builder and returns fixed text describing the last-update
 * timestamp in UTC milliseconds.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.functions.Function1

object IssueTimeTrackingRestDocClosure1x3x18x2 : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder) = "The timestamp in milliseconds indicating the last update of the work item. Stored as a unix timestamp at UTC."
}
