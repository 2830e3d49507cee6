/*
 * Wraps one work item attribute value for notification export, reading its type name, id, color
 * index and value name.
 */
package jetbrains.youtrack.timetracking.notifications.export

import jetbrains.youtrack.api.notifications.export.Value
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue

data class WorkItemAttributeJSON(private val attribute: XdWorkItemAttributeValue) : Value {
    override fun getType() = "attribute"
    /**
     * The attribute's name comes from the value's prototype, while getValue returns the value's
     * own name.
     */
    fun getName() = attribute.prototype.name
    fun getEntityId() = attribute.xdId
    fun getColor() = attribute.colorIndex
    fun getValue() = attribute.name
}
