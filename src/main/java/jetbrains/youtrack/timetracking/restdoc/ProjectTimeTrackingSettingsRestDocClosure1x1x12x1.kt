/*
 * Returns the fixed description of the workItemTypes collection and ignores the builder it
 * receives.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x12x1 : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "A collection of work item types that are used in the project."
    }
}
