/*
 * Deletes a work item attribute prototype through a persisted user job. The job's action removes
 * the prototype's values, clears the attribute on each work item linked to it, and then deletes
 * the prototype. Jobs are created in the transient store.
 */
package jetbrains.youtrack.timetracking.persistence.job

import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import jetbrains.youtrack.timetracking.persistence.XdBaseWorkItem
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import kotlinx.dnq.xdLink0_1

class XdDeleteWorkAttributePrototypeJob(entity: Entity) : XdUserJob(entity) {
    /**
     * Clearing on delete means that removing the job only drops this link and leaves the prototype
     * in place.
     */
    var prototype by xdLink0_1(XdWorkItemAttributePrototype, onDelete = OnDeletePolicy.CLEAR)

    override val job: PersistentUserActionJob<*>?
        get() = SilentTransactionalUserActionJob(this@XdDeleteWorkAttributePrototypeJob) { job: XdDeleteWorkAttributePrototypeJob ->
            job.prototype?.let { prototype ->
                prototype.instances.toList().forEach {
                    it.delete()
                }

                // This sits between deleting the values and querying the work items, so that query
                // runs after the deletions.
                flush()

                // Clear the attribute on every work item that still references it
                XdBaseWorkItem.query(LinkNotNull(prototype.id)).processInBatchesReducingSequence {
                    prototype.setValue(it, null)
                }

                // The prototype is deleted last, once no work item links to it any more.
                prototype.delete()
            }
        }

    /**
     * The name shows "null" when the prototype link has been cleared.
     */
    override fun generateName() = "Delete work attribute ${prototype?.name}"

    companion object : XdNaturalEntityType<XdDeleteWorkAttributePrototypeJob>("DeleteWorkAttributePrototypeJob", TransientStoreContainer) {
        override fun new(init: XdDeleteWorkAttributePrototypeJob.() -> Unit): XdDeleteWorkAttributePrototypeJob = super.new {
            XdUserJob.doInit(this)
            init()
        }
    }
}
