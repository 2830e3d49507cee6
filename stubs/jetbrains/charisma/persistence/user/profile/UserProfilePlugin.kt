// Stand-in for YouTrack's user profile sections: a named section of /api/users/{id}/profiles.
package jetbrains.charisma.persistence.user.profile

import jetbrains.charisma.persistence.user.User

interface UserProfilePlugin<T> {
    fun get(resource: User): T
    fun getName(): String
}
