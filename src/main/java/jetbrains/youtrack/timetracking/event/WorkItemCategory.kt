/*
 * Event category for adding and removing work items. It produces a WorkItemActivityItem per event
 * and reports itself as a group head.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.parser.CustomTreeKey
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.event.category.AddEntityCategoryMixin
import jetbrains.youtrack.timetracking.parser.WorkItemField
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/**
 * Event category to process work item add and remove.
 */
@Component
open class WorkItemCategory : AbstractEventCategory(), AddEntityCategoryMixin, WorkItemCategoryMixin {

    /**
     * Must be injected before getField runs; lateinit access otherwise throws.
     */
    @Autowired
    lateinit var customTreeKey: CustomTreeKey

    /**
     * Each call builds a new WorkItemField from the injected tree key, whatever the event.
     */
    override fun getField(e: Event): IField {
        return WorkItemField(customTreeKey)
    }

    override fun isGroupHead(): Boolean = true

    override fun createActivity(e: Event): WorkItemActivityItem {
        return WorkItemActivityItem(e)
    }
}
