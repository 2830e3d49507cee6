// Stand-in for YouTrack's REST user entity.
package jetbrains.charisma.persistence.user

import jetbrains.charisma.main.entityDelegate
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.gap.resource.metadata.string

open class User : DatabaseEntity() {
    override val xdEntity: XdUser by entityDelegate()
    var login by string()
    var fullName by string()
}
