/*
 * Returns fixed text naming id as the required field when a work item type is added. The builder
 * is unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x3x1x2 : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "Required fields: <code>id</code> - the database ID of the work item type."
    }
}
