// Stand-in for YouTrack's "mentioned in" activity of an issue: the category base, the events of the issue's "mentioned in"
// links (stored after each commit) and their activity item.
package jetbrains.youtrack.event.category.issue

import jetbrains.charisma.event.InMemoryTransactionEventsData
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventMarker
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.category.IssueContainerEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.MultiValueActivityItem
import jetbrains.youtrack.event.persistent.AbstractIssueChangeHandler
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.event.persistent.storeEvent
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.charisma.persistent.Issue
import kotlinx.dnq.XdEntity
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/** The changes of an issue's "mentioned in" link [getAcceptedMemberName]: the entities that started or stopped mentioning it. */
abstract class AbstractIssueMentionedCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, IssueContainerEventCategoryMixin {
    override fun getTargetType(): String = XdIssue.entityType

    override fun wrapTarget(target: Entity): Any = XodusDatabase.wrap(Issue::class.java, target)

    override fun createActivity(e: Event) = IssueMentionedActivityItem(e)
}

/** The entities that started ([added]) or stopped ([removed]) mentioning the issue. */
class IssueMentionedActivityItem(event: Event) : MultiValueActivityItem<MentioningEntity>(event) {
    override val added: List<MentioningEntity> get() = event.addedLinks.map(::wrapLink)
    override val removed: List<MentioningEntity> get() = event.removedLinks.map(::wrapLink)
    override fun wrapLink(linkedEntity: Entity) = MentioningEntity(linkedEntity.toIdString(), linkedEntity.type)
}

class MentioningEntity(val id: String, val entityType: String)

/** Stores one event a changed "mentioned in" link of an issue, for the links the [AbstractIssueMentionedCategory] beans take. */
@Component
class IssueMentionedChangeHandler : AbstractIssueChangeHandler<XdIssue>() {
    @Autowired(required = false)
    var categories: List<AbstractIssueMentionedCategory> = emptyList()

    override fun handle(change: TransientEntityChange, data: InMemoryTransactionEventsData, marker: EventMarker?, eventOriginId: String?) {
        val author = data.author ?: return
        if (change.change.isRemoved) return
        val issue = change.change.entity
        categories.map { it.getAcceptedMemberName() }.forEach { name ->
            val added = change.change.addedLinks[name].orEmpty().filter { !it.isRemovedEntity() }
            val removed = change.change.removedLinks[name].orEmpty().filter { !it.isRemovedEntity() }
            if (added.isEmpty() && removed.isEmpty()) return@forEach
            val event = storeEvent(XdEventType.MODIFY_PROPERTY, issue, issue, author, data.timestamp, name).entity
            added.forEach { event.addLink("added", it) }
            removed.forEach { event.addLink("removed", it) }
        }
    }

    private fun Entity.isRemovedEntity() = (this as jetbrains.exodus.database.TransientEntity).isRemoved

    override fun lookUpForOriginalAuthor(target: XdIssue): XdUser = throw UnsupportedOperationException()
    override fun isNew(target: XdIssue) = target.entity.let { it is jetbrains.exodus.database.TransientEntity && it.isNew }
    override fun isAlive(target: XdIssue) = !target.isRemoved
    override fun isMarkedAsDeleted(target: XdIssue) = false
    override fun getDeletedPropertyName(): String? = null
    override fun isIgnored(target: XdIssue) = false
    override fun getEventContainer(target: XdIssue): XdEntity = target
    override fun getIgnoredProps(): Set<String> = emptySet()
    override fun getIgnoredLinks(): Set<String> = emptySet()
    override fun getTargetEntityType(): String = XdIssue.entityType
    override fun setUpdatingTime(target: XdIssue, updatedBy: XdUser, updated: Long) {}
    override fun setCreationTime(target: XdIssue, createdBy: XdUser, created: Long) {}
}
