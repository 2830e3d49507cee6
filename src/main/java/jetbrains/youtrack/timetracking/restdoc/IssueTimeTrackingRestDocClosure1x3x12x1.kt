/*
 * Ignores the given documentation builder and returns fixed text about the parsed preview of a
 * work item's description.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.functions.Function1

object IssueTimeTrackingRestDocClosure1x3x12x1 : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder) = "Parsed preview of the description."
}
