/*
 * Exposes this documentation through GapDocContainer, built from
 * ProjectTimeTrackingSettingsRestDocClosure.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

open class ProjectTimeTrackingSettingsRestDoc : GapDocContainer(ProjectTimeTrackingSettingsRestDocClosure)
