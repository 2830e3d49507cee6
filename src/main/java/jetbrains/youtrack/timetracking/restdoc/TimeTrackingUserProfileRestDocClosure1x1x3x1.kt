/*
 * Supplies a fixed description of the profile settings' ID and ignores the builder argument.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingUserProfileRestDocClosure1x1x3x1 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder) = "The ID of the time tracking settings in the user's profile."
}
