/*
 * Exposes TimeTrackingUserProfile's id property reference as a top-level value.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.TimeTrackingUserProfile

val TimeTrackingUserProfileRestDocClosure1x1x2 = TimeTrackingUserProfile::id
