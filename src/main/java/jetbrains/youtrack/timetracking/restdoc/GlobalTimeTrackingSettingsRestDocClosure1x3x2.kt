/*
 * Supplies the fixed release marker ANCIENT_TIMES on every call, taking no input.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.ReleasedBuild

internal object GlobalTimeTrackingSettingsRestDocClosure1x3x2 : () -> ReleasedBuild {
    override fun invoke() = ReleasedBuild.ANCIENT_TIMES
}
