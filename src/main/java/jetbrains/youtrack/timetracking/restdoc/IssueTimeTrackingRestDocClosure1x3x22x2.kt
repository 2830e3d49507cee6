/*
 * Ignores the given documentation builder and returns fixed text describing the work item date as
 * UTC milliseconds, with the time part set to midnight.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.functions.Function1

object IssueTimeTrackingRestDocClosure1x3x22x2 : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder) = "The timestamp in milliseconds indicating the date and time of the work item. Stored as a Unix timestamp in UTC. The time part is set to midnight for the current date."
}
