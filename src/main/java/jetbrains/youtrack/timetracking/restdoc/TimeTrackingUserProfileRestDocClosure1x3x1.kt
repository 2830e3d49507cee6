/*
 * Returns the constant resource-level text about configuring time tracking profile settings and
 * never reads its builder parameter.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingUserProfileRestDocClosure1x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder) = "This resource lets you configure the time tracking settings in the user's profile."
}
