// Stand-in for YouTrack's knowledge-base article entity: an article of a project, with its readable id (DEMO-A-1).
package jetbrains.youtrack.core.persistent.article

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

class XdArticle(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdArticle>("Article", TransientStoreContainer) {
        /** The article with the readable id [id] (`<project>-A-<number>`), if any. */
        fun findByIdReadable(id: String): XdArticle? {
            val project = XdProject.findByShortName(id.substringBeforeLast("-A-", "")) ?: return null
            val number = id.substringAfterLast("-A-").toLongOrNull() ?: return null
            return filter { (it.project eq project) and (it.numberInProject eq number) }.firstOrNull()
        }
    }

    var summary by xdStringProp()
    var project: XdProject by xdLink1(XdProject)
    var numberInProject by xdLongProp()
    val idReadable: String get() = "${project.shortName}-A-$numberInProject"
}
