// Stand-in for YouTrack's REST user entity.
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.gaprest.db.util.find

open class User : DatabaseEntity() {
    private val stored: XdUser by entityDelegate()

    /** The user; an incoming one names it by its id or its login. */
    override val xdEntity: XdUser get() = (if (storedEntity == null && id.isEmpty()) login?.let { XdUser.findUser(it) } else null) ?: stored
    var login by string()
    var fullName by string()

    companion object {
        fun find(user: User): User? = user.find()
    }
}
