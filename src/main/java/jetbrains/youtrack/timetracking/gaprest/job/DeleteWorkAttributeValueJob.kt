/*
 * Exposes a persisted job that deletes a work item attribute value as a REST entity with prototype
 * and value links. Updates copy the base properties and then the value link, while permission is
 * decided from the stored prototype.
 */
package jetbrains.youtrack.timetracking.gaprest.job

import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributePrototype
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributeValue
import jetbrains.youtrack.timetracking.persistence.job.XdDeleteWorkAttributeValueJob

class DeleteWorkAttributeValueJob : UserJob() {
    override val xdEntity: XdDeleteWorkAttributeValueJob by entityDelegate()

    var prototype by directed<WorkItemAttributePrototype?>()
    var value by directed<WorkItemAttributeValue?>()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that) // apply base entity properties
        // Only the value link is copied from the incoming entity, and the permission check reads
        // the prototype from the stored job.
        applyLink(that, DeleteWorkAttributeValueJob::value)
    }

    override fun isOperationPermitted() = isAccessible(xdEntity.prototype, Operation.UPDATE, loggedInUser)
}
