/*
 * Event category for changes to a work item's usesMarkdown member, reported as generic
 * UsesMarkupActivityItem entries. Target type, wrapping and proxy events come from
 * WorkItemCategoryMixin, and matching comes from EntityMemberEventCategoryMixin.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.event.gaprest.impl.UsesMarkupActivityItem
import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem
import org.springframework.stereotype.Component

@Component
open class WorkItemUsesMarkdownCategory : AbstractEventCategory(),
        EntityMemberEventCategoryMixin,
        WorkItemCategoryMixin {
    override fun getAcceptedMemberName(): String = "usesMarkdown"

    /**
     * Unlike the description category, no work-item subclass is used here; the shared activity
     * type is used as is.
     */
    override fun createActivity(e: Event): UsesMarkupActivityItem =
            UsesMarkupActivityItem(e)

    override fun getContainerType(): String {
        return super<WorkItemCategoryMixin>.getContainerType()
    }

    override fun getTargetType(): String {
        return super<WorkItemCategoryMixin>.getTargetType()
    }

    /**
     * Every event this category handles is wrapped as a WorkItemProxyEvent, which gives access to
     * the project's time tracking setting.
     */
    override fun createProxyEvent(e: Event): WorkItemProxyEvent {
        return super<WorkItemCategoryMixin>.createProxyEvent(e)
    }

    override fun match(e: Event): Boolean {
        return super<EntityMemberEventCategoryMixin>.match(e)
    }

    override fun wrapTarget(target: Entity): IssueWorkItem {
        return super<WorkItemCategoryMixin>.wrapTarget(target)
    }
}
