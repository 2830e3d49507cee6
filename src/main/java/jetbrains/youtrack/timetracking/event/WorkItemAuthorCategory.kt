/*
 * Event category for work item author changes: it accepts the "author" member through the mixin
 * and turns each event into a WorkItemAuthorActivityItem.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import org.springframework.stereotype.Component

/**
 * Work item author changed category.
 */
@Component
open class WorkItemAuthorCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, WorkItemCategoryMixin {
    override fun getAcceptedMemberName(): String = "author"

    override fun createActivity(e: Event): WorkItemAuthorActivityItem {
        return WorkItemAuthorActivityItem(e)
    }
}
