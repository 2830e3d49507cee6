/*
 * Supplies the fixed description text for the work item types resource; the builder argument is
 * ignored.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

object GlobalTimeTrackingSettingsRestDocClosure1x4x4x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(doc: GapDocStringBuilder) = "This resource lets you read, update, and delete types of work items."
}
