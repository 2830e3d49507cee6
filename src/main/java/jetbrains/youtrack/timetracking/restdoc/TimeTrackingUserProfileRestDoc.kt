package jetbrains.youtrack.timetracking.restdoc

import jetbrains.charisma.persistence.user.profile.UserProfiles
import jetbrains.youtrack.gaprest.doc.model.GapDocContainer
import jetbrains.youtrack.timetracking.gaprest.TimeTrackingUserProfile

/**
 * Passes the closure below to GapDocContainer, which fills in the time tracking profile
 * documentation.
 */
class TimeTrackingUserProfileRestDoc : GapDocContainer(TimeTrackingUserProfileRestDocClosure)

// Only used as a property reference in the REST documentation; never evaluated.
val UserProfiles.timetracking: TimeTrackingUserProfile
    get() = throw NotImplementedError()
