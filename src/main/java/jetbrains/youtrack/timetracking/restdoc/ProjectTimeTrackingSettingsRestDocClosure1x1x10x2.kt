/*
 * Supplies the description of the project's estimation custom field. The builder argument is
 * ignored and a fixed string is returned.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x10x2 : (GapDocStringBuilder) -> Any {
    override fun invoke(builder: GapDocStringBuilder): Any {
        return "The custom field that is used for estimation in the project. The field must be attached to the project."
    }
}
