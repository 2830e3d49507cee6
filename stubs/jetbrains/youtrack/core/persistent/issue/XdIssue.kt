// Stand-in for YouTrack's issue entity: id like DEMO-1, summary, project, parent and subtasks, drafts and their owner.
package jetbrains.youtrack.core.persistent.issue

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.user.XdUser
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.eq
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdLink1
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

class XdIssue(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdIssue>("Issue", TransientStoreContainer) {
        val all: XdQuery<XdIssue> get() = all()

        fun findByIdReadable(id: String): XdIssue? {
            val project = XdProject.findByShortName(id.substringBefore('-', "")) ?: return null
            val number = id.substringAfter('-', "").toLongOrNull() ?: return null
            return filter { (it.project eq project) and (it.numberInProject eq number) }.firstOrNull()
        }
    }

    var project: XdProject by xdLink1(XdProject::issues)
    var numberInProject by xdLongProp()
    var summary by xdStringProp()
    var description by xdBlobStringProp()
    var created by xdLongProp()
    var isDraft by xdBooleanProp()
    /** The user whose draft the issue is, while it is one. */
    var draftOwner: XdUser? by xdLink0_1(XdUser)
    /** Whether the issue stops being a draft in this transaction. */
    val becomesReported: Boolean get() = !isDraft && (entity as TransientEntity).hasChanges("isDraft")
    var deleted by xdBooleanProp()
    var parent: XdIssue? by xdLink0_1(XdIssue::subtaskLinks, dbOppositePropertyName = "subtasks")
    val subtaskLinks: XdMutableQuery<XdIssue> by xdLink0_N(XdIssue::parent, dbPropertyName = "subtasks")

    val idReadable: String get() = "${project.shortName}-$numberInProject"

    @JvmName("projectOf")
    fun getProject() = project

    override fun constructor() {
        created = System.currentTimeMillis()
    }
}
