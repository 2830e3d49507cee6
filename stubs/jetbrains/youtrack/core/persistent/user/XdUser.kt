// Stand-in for YouTrack's users and groups; roles give permissions (see jetbrains.youtrack.core.security).
package jetbrains.youtrack.core.persistent.user

import jetbrains.charisma.service.GeneralUserProfile
import jetbrains.charisma.service.userProfileService
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.EntityId
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdRequiredStringProp
import kotlinx.dnq.xdStringProp

class XdUser(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUser>("User", TransientStoreContainer) {
        fun findUser(login: String?): XdUser? = filter { it.login eq login }.firstOrNull()
    }

    var login by xdRequiredStringProp(unique = true)
    var fullName by xdStringProp()
    var timezoneId by xdStringProp()
    val groups: XdMutableQuery<XdUserGroup> by xdLink0_N(XdUserGroup::users)
    /** Role assignments, each "ROLE" (global) or "ROLE@PROJECT". */
    var roles by xdStringProp()

    val visibleName: String get() = fullName ?: login
    val id: EntityId get() = entityId
    /** The user's locale and time zone. */
    val generalProfile: GeneralUserProfile get() = userProfileService.getGeneralUserProfile(this)
    val isSystem: Boolean get() = false
    val isService: Boolean get() = false
    fun isInGroup(group: XdUserGroup) = groups.contains(group)
}

class XdUserGroup(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserGroup>("UserGroup", TransientStoreContainer)

    var name by xdRequiredStringProp(unique = true)
    val users: XdMutableQuery<XdUser> by xdLink0_N(XdUser::groups)
}
