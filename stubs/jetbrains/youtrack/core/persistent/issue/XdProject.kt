// Stand-in for YouTrack's project entity.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdRequiredStringProp

class XdProject(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdProject>("Project", TransientStoreContainer) {
        fun findByShortName(shortName: String): XdProject? = filter { it.shortName eq shortName }.firstOrNull()
    }

    var name by xdRequiredStringProp()
    var shortName by xdRequiredStringProp(unique = true)
    var archived by xdBooleanProp()
    val issues: XdMutableQuery<XdIssue> by xdChildren0_N(XdIssue::project)
}
