/*
 * Registers a Spring component that turns exported work item entities into WorkItemJSON values.
 */
package jetbrains.youtrack.timetracking.notifications.export

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.notifications.NamedValue
import jetbrains.youtrack.api.notifications.export.ChangeDataSerializer
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import org.springframework.stereotype.Component

@Component
class WorkItemNotificationExportSerializer : ChangeDataSerializer<WorkItemJSON> {

    override fun getEntityType() = XdIssueWorkItem.entityType

    override fun asEntityValueJson(namedValue: NamedValue<*>, name: String, entityValue: Entity): WorkItemJSON {
        // The name argument becomes the duration text of the JSON.
        return WorkItemJSON(name, entityValue)
    }
}
