/*
 * Picks a profile for each user: the guest gets the shared in-memory profile whose writes are
 * dropped, and any other user gets a new persistent wrapper on each call.
 */
package jetbrains.youtrack.timetracking.plugin.profile

import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.user.XdUser
import org.springframework.stereotype.Service

@Service
class TimeTrackingProfileService {
    fun getTimeTrackingProfile(user: XdUser): TimeTrackingUserProfile =
        if (user != userService.guest) {
            PersistentTimeTrackingUserProfile(user)
        } else {
            InMemoryTimeTrackingUserProfile
        }
}
