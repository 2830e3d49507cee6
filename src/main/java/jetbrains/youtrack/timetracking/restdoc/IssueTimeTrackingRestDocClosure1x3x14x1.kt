/*
 * Ignores the given documentation builder and returns fixed text naming the work item type.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

import kotlin.jvm.functions.Function1

object IssueTimeTrackingRestDocClosure1x3x14x1 : Function1<GapDocStringBuilder, Any> {
    override fun invoke(doc: GapDocStringBuilder) = "The work item type."
}
