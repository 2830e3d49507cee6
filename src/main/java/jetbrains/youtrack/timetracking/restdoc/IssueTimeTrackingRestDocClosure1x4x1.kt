/*
 * Returns a fixed sentence introducing the issue time tracking sub-resource, which covers work
 * items and project tracking status; the builder is unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object IssueTimeTrackingRestDocClosure1x4x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder): Any {
        return "This sub-resource lets you read work items of an issue and time tracking status in the issue's project."
    }
}
