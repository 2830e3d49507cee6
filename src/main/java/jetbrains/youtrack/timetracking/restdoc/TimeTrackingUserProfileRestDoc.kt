package jetbrains.youtrack.timetracking.restdoc

import jetbrains.charisma.persistence.user.profile.UserProfiles
import jetbrains.youtrack.timetracking.gaprest.TimeTrackingUserProfile

// Only used as a property reference in the REST documentation; never evaluated.
val UserProfiles.timetracking: TimeTrackingUserProfile
    get() = throw NotImplementedError()
