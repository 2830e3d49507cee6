/*
 * Spring service that adds a timetracking section to user profiles, filling a new
 * TimeTrackingUserProfile with what the shared profile service returns for the user.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.profile.UserProfilePlugin
import jetbrains.youtrack.timetracking.plugin.profile.timeTrackingProfileService
import org.springframework.stereotype.Service

@Service
class TimeTrackingProfilePlugin : UserProfilePlugin<TimeTrackingUserProfile> {
    /**
     * Builds a fresh wrapper per call; nothing is cached here.
     */
    override fun get(resource: User): TimeTrackingUserProfile {
        return TimeTrackingUserProfile().apply {
            profile = timeTrackingProfileService.getTimeTrackingProfile(resource.xdEntity)
        }
    }

    override fun getName(): String {
        return "timetracking"
    }
}
