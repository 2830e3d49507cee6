package jetbrains.youtrack.timetracking.plugin.profile

import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Service

@Service
class TimeTrackingProfileService {
    fun getTimeTrackingProfile(user: XdUser): TimeTrackingUserProfile =
        if (user.hasSearchRequest()) {
            PersistentTimeTrackingUserProfile(user)
        } else {
            InMemoryTimeTrackingUserProfile
        }
}
