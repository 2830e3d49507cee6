/*
 * Declares a persisted link from a user profile to one issue work item, stored under the database
 * name of XdUserProfile.lastCreatedWorkItem.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.youtrack.api.persistence.DynamicLink0_1
import jetbrains.youtrack.persistent.XdUserProfile
import kotlinx.dnq.util.getDBName
import kotlinx.dnq.util.getEntityType
import org.springframework.stereotype.Component

@Component
class LastCreatedWorkItemLink : DynamicLink0_1 {
    override val betweenTypes: Pair<String, String>
        get() = XdUserProfile.entityType to XdIssueWorkItem.entityType

    /**
     * Taken from the Kotlin property, so the stored name follows that property's mapping.
     */
    override val dbPropertyName: String
        get() = XdUserProfile::lastCreatedWorkItem.getDBName(XdUserProfile::class.getEntityType())
    /**
     * On delete, the link is cleared rather than cascading the deletion.
     */
    override val cascadeOnDelete: Boolean
        get() = false
    override val clearOnDelete: Boolean
        get() = true
}
