/*
 * Holds an unbound reference to UserProfiles.timetracking, so calling it needs a receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.charisma.persistence.user.profile.UserProfiles

val TimeTrackingUserProfileRestDocClosure1x2x1 = UserProfiles::timetracking
