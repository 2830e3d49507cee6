// Stand-in for YouTrack's issue folders (saved searches and tags): a named set of issues.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdStringProp

class XdIssueFolder(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssueFolder>("IssueFolder", TransientStoreContainer)

    var name by xdStringProp()
    val issues by xdLink0_N(XdIssue)
}
