/*
 * Presents one work item entity to notification export, reading its fields straight from the
 * stored entity with fallback defaults. The duration string is supplied by the caller rather than
 * read from the entity.
 */
package jetbrains.youtrack.timetracking.notifications.export

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.notifications.export.Value
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.workflow.workItemAttributes
import kotlinx.dnq.toXd

class WorkItemJSON(
        private val duration: String,
        private val entity: Entity
) : Value {
    /**
     * The typed work item is built only on first use, and only getAttributes uses it.
     */
    private val xdWorkItem by lazy { entity.toXd<XdIssueWorkItem>() }

    override fun getType() = "work"

    fun getEntityId() = entity.toIdString()

    fun getDescription() = entity.getBlobString("description") ?: ""

    /**
     * This falls back to 0 when the date is missing or is not a Long.
     */
    fun getDate() = entity.getProperty("date") as? Long ?: 0L

    fun getWorkType() = entity.getLink("type")?.getProperty("name") as? String

    fun getDuration() = duration

    /**
     * Attributes are ordered by ordinal, and any attribute with no value on this item is dropped.
     */
    fun getAttributes() =
            xdWorkItem.workItemAttributes.toList().sortedBy { it.ordinal }.mapNotNull {
                it.getValue(xdWorkItem)?.let { attribute -> WorkItemAttributeJSON(attribute) }
            }
}
