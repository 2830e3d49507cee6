/*
 * Parameterless function that always returns ReleasedBuild.ANCIENT_TIMES and keeps no state.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.ReleasedBuild

import kotlin.jvm.functions.Function0

object IssueTimeTrackingRestDocClosure1x3x2 : Function0<ReleasedBuild> {
    override operator fun invoke() = ReleasedBuild.ANCIENT_TIMES
}
