/*
 * Supplies ReleasedBuild.ANCIENT_TIMES as its result, the same constant on every invocation.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.ReleasedBuild

internal object GlobalTimeTrackingSettingsRestDocClosure1x2x2 : () -> ReleasedBuild {
    override fun invoke(): ReleasedBuild {
        return ReleasedBuild.ANCIENT_TIMES
    }
}
