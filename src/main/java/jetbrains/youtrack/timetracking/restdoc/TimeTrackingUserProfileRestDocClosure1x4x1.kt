/*
 * Supplies a fixed one-sentence description; the builder argument is not used, and the string is
 * returned as the result.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

public object TimeTrackingUserProfileRestDocClosure1x4x1 : (GapDocStringBuilder) -> Any {
    public override fun invoke(builder: GapDocStringBuilder): Any {
        return "Represents the format, in which the period values are displayed to the user."
    }
}
