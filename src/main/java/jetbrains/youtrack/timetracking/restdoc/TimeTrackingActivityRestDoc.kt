/*
 * Wraps TimeTrackingActivityRestDocClosure in a GapDocContainer, adding no members of its own.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocContainer

class TimeTrackingActivityRestDoc: GapDocContainer(TimeTrackingActivityRestDocClosure)
