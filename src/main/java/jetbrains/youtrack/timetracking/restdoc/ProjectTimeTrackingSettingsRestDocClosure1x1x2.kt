/*
 * A constant supplier that returns ReleasedBuild.ANCIENT_TIMES on each call.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.ReleasedBuild

internal object ProjectTimeTrackingSettingsRestDocClosure1x1x2 : () -> ReleasedBuild {
  override fun invoke(): ReleasedBuild = ReleasedBuild.ANCIENT_TIMES
}
