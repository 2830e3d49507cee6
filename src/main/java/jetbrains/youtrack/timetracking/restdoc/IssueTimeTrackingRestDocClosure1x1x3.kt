/*
 * Returns ReleasedBuild.ANCIENT_TIMES as the fixed result of a no-argument function.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.ReleasedBuild

internal object IssueTimeTrackingRestDocClosure1x1x3 : () -> ReleasedBuild {
    override fun invoke(): ReleasedBuild = ReleasedBuild.ANCIENT_TIMES
}
