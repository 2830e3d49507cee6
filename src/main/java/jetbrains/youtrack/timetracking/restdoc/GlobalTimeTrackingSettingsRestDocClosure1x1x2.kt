/*
 * Takes no arguments and returns the ReleasedBuild.ANCIENT_TIMES constant on each call.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.ReleasedBuild

val GlobalTimeTrackingSettingsRestDocClosure1x1x2: () -> ReleasedBuild = { ReleasedBuild.ANCIENT_TIMES }
