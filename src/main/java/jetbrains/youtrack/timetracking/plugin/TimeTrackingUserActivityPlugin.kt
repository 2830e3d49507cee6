/*
 * For each user resource, returns a new time tracking activity bound to that user's entity, under
 * the name timetracking.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.profile.UserActivity
import jetbrains.charisma.persistence.user.profile.UserActivityPlugin
import org.springframework.stereotype.Service

@Service
@Deprecated("Scheduled for removal")
open class TimeTrackingUserActivityPlugin : UserActivityPlugin {
    override fun get(resource: User): UserActivity? = TimeTrackingUserActivity(resource.entity)
    override fun getName(): String = "timetracking"
}
