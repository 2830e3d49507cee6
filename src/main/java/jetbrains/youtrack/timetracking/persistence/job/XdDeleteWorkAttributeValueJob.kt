/*
 * Removes one value of a work item attribute through a persisted user job. Work items set to that
 * value have the attribute cleared in batches, and then the value is deleted. Creating the job
 * requires a value and fills in its prototype when none was given. Deleting the prototype deletes
 * the job.
 */
package jetbrains.youtrack.timetracking.persistence.job

import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkEqual
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import jetbrains.youtrack.timetracking.persistence.XdBaseWorkItem
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getSafe
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1

class XdDeleteWorkAttributeValueJob(entity: Entity) : XdUserJob(entity) {
    /**
     * This link is required, and cascading removes the job together with its prototype.
     */
    var prototype by xdLink1(XdWorkItemAttributePrototype, onTargetDelete = OnDeletePolicy.CASCADE)
    var value by xdLink0_1(XdWorkItemAttributeValue, onDelete = OnDeletePolicy.CLEAR)

    override val job: PersistentUserActionJob<*>?
        get() = SilentTransactionalUserActionJob(this@XdDeleteWorkAttributeValueJob) { job: XdDeleteWorkAttributeValueJob ->
            job.value?.let { value ->
                // Clear the value on every work item that has it set
                XdBaseWorkItem.query(LinkEqual(prototype.id, value.entity)).processInBatchesReducingSequence {
                    this@XdDeleteWorkAttributeValueJob.prototype.setValue(it, null)
                }

                // The value is deleted only after no work item points at it.
                value.delete()
            }
        }

    override fun onCreate() {
        // A job without a value is rejected at creation with a LogicException.
        val localValue = value ?: throw LogicException("Value is required")

        // getSafe reads the required link without failing while it is still unset, and a prototype
        // that was given explicitly is kept.
        if (getSafe(XdDeleteWorkAttributeValueJob::prototype) == null) {
            prototype = localValue.prototype
        }

        super.onCreate()
    }

    override fun generateName() = "Remove value ${value?.name} from work attribute ${prototype.name}"

    companion object : XdNaturalEntityType<XdDeleteWorkAttributeValueJob>("DeleteWorkAttributeValueJob", TransientStoreContainer) {
        override fun new(init: XdDeleteWorkAttributeValueJob.() -> Unit): XdDeleteWorkAttributeValueJob = super.new {
            XdUserJob.doInit(this)
            init()
        }
    }
}
