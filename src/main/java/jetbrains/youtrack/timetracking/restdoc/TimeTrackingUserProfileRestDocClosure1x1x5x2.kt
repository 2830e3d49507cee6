/*
 * Returns a fixed sentence describing the period display format and never reads the passed
 * builder.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal object TimeTrackingUserProfileRestDocClosure1x1x5x2 : (GapDocStringBuilder) -> String {
    override fun invoke(builder: GapDocStringBuilder) = "Format, in which period values are displayed for the user."
}
