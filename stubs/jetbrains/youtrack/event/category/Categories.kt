// Stand-in for YouTrack's event category mixins: events of a member of a target type, add/remove events, issue containers.
package jetbrains.youtrack.event.category

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.event.security.TargetProxyEvent

/** Takes the changes of member [getAcceptedMemberName] of entities of the target type. */
interface EntityMemberEventCategoryMixin : EventCategory {
    fun getAcceptedMemberName(): String

    override fun match(e: Event): Boolean = e.memberName == getAcceptedMemberName() && e.target.type == getTargetType()
}

/** Takes the additions and removals of entities of the target type. */
interface AddEntityCategoryMixin : EventCategory {
    /** The search field of the added entities. */
    fun getField(e: Event): IField

    /** Whether the category heads a group of categories in the activity filter. */
    fun isGroupHead(): Boolean = false

    override fun match(e: Event): Boolean = e.memberName == null && e.target.type == getTargetType()
}

/** Events whose container is an issue; by default visible to those who may read the target. */
interface IssueContainerEventCategoryMixin : EventCategory {
    override fun getContainerType(): String = XdIssue.entityType

    override fun createProxyEvent(e: Event): Event = TargetProxyEvent(e, this)
}
