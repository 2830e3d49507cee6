/*
 * Returns the fixed introductory sentence for the work item types resource. The builder parameter
 * goes unused.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x12x2x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "This resource lets you configure work item types of the project."
    }
}
