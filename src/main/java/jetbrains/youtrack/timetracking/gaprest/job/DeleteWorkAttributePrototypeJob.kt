/*
 * A user job that deletes a work item attribute prototype. It wraps the persisted job entity and
 * exposes its prototype link as a directed property that updateFrom can refresh.
 */
package jetbrains.youtrack.timetracking.gaprest.job

import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.job.XdDeleteWorkAttributePrototypeJob

open class DeleteWorkAttributePrototypeJob : UserJob() {
    override val xdEntity: XdDeleteWorkAttributePrototypeJob by entityDelegate()

    var prototype: WorkItemAttributePrototype? by directed(WorkItemAttributePrototype::class.java)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // The base fields are updated first, then the prototype link is taken from the incoming
        // entity.
        this.applyLink(that, DeleteWorkAttributePrototypeJob::prototype)
    }

    override fun isOperationPermitted(): Boolean {
        // The job is refused when the stored job has no prototype. Otherwise the logged-in user
        // needs UPDATE access to that prototype.
        return xdEntity.prototype?.let { isAccessible(it, Operation.UPDATE, loggedInUser) } ?: false
    }
}
