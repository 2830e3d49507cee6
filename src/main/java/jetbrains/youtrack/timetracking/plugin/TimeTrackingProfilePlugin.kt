/*
 * Registers a user profile plugin named timetracking that returns a new TimeTrackingUserProfile
 * for any user, without using the user passed in.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.charisma.persistence.user.User
import jetbrains.charisma.persistence.user.profile.UserProfile
import jetbrains.charisma.persistence.user.profile.UserProfilePlugin

import org.springframework.stereotype.Service

@Service open class TimeTrackingProfilePlugin : UserProfilePlugin {
    override val name: String = "timetracking"
    override fun get(resource: User): UserProfile = TimeTrackingUserProfile()
}
