/*
 * Recognizes events that change a work item attribute and creates a WorkItemAttributeActivityItem
 * for each. An event matches only when its target type equals the category's target type. Its
 * member name must also start with the attribute field prefix and resolve to a prototype.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.youtrack.api.events.AbstractEventCategory
import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.category.EntityMemberEventCategoryMixin
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import org.springframework.stereotype.Component

/**
 * Event category to process work item attributes changed.
 */
@Component
class WorkItemAttributeCategory : AbstractEventCategory(), EntityMemberEventCategoryMixin, WorkItemCategoryMixin {
    override fun getAcceptedMemberName(): String = "type"

    override fun createActivity(e: Event): WorkItemAttributeActivityItem {
        return WorkItemAttributeActivityItem(e)
    }

    /**
     * The whole member name, prefix included, is passed to findPrototypeById.
     */
    private fun extractActualPrototype(memberName: String?): XdWorkItemAttributePrototype? =
            memberName?.let { XdWorkItemAttributePrototype.findPrototypeById(it) }

    /**
     * A null member name makes match false.
     */
    override fun match(e: Event): Boolean =
            e.target.type == getTargetType() && e.memberName?.let { isValidMemberName(it) } ?: false

    /**
     * The prefix check runs first, so the prototype lookup happens only for prefixed names.
     */
    private fun isValidMemberName(name: String) = name.startsWith("__WORK_ITEM_ATTRIBUTE_FIELD__") &&
            extractActualPrototype(name) != null
}
