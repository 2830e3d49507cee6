// Stand-in for YouTrack's knowledge-base article entity (a link target only).
package jetbrains.youtrack.core.persistent.article

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdStringProp

class XdArticle(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdArticle>("Article", TransientStoreContainer)

    var summary by xdStringProp()
}
