// Stand-in for YouTrack's user activity sections: a named section of /api/users/{id}/activities.
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User

/** One section of a user's activity. */
interface UserActivity {
    val id: String
}

interface UserActivityPlugin {
    fun get(resource: User): UserActivity?
    fun getName(): String
}
