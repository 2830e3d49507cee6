/*
 * Returns a constant description of the time tracking user profile settings and ignores the
 * builder.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingUserProfileRestDocClosure1x2x2x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder) = "The time tracking user profile settings."
}
