/*
 * Stores a pair of minutes-a-day values as a user job whose action passes both, old value first,
 * to scaleService.scale inside a silent transactional job.
 */
package jetbrains.youtrack.timetracking.persistence.job

import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.timetracking.scaleService
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdIntProp

class XdRescalePeriodValuesJob(entity: Entity) : XdUserJob(entity) {

    var oldMinutesADay by xdIntProp()

    var updatedMinutesADay by xdIntProp()

    /**
     * A new job object is built on every read of this property, and its lambda reads both values
     * from the entity it receives, so they must be set before the job runs.
     */
    override val job: PersistentUserActionJob<*>? get() = SilentTransactionalUserActionJob(this) { job ->
        scaleService.scale(job.oldMinutesADay, job.updatedMinutesADay)
    }

    override fun generateName(): String {
        return "Update minutes a day from $oldMinutesADay to $updatedMinutesADay"
    }

    companion object : XdNaturalEntityType<XdRescalePeriodValuesJob>("RescalePeriodValuesJob", TransientStoreContainer) {
        /**
         * doInit runs before the caller's init block, so the caller's assignments come after the
         * base job setup.
         */
        override fun new(init: XdRescalePeriodValuesJob.() -> Unit): XdRescalePeriodValuesJob = super.new {
            XdUserJob.doInit(this)
            init()
        }
    }
}
