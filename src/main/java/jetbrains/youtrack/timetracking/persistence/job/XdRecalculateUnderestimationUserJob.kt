/*
 * Defines a stored job that recomputes underestimation for one project inside a silent
 * transactional action. The project link is required and cascades, so deleting the project also
 * deletes the job. Because of that, the job body and the name can read the project without a null
 * check.
 */
package jetbrains.youtrack.timetracking.persistence.job

import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.persistence.calculateUnderEstimation
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.xdLink1

class XdRecalculateUnderestimationUserJob(entity: Entity) : XdUserJob(entity) {
    /**
     * Stored records of this type use this entity name, not the class name.
     */
    companion object : XdNaturalEntityType<XdRecalculateUnderestimationUserJob>("RecalculateUnderestimationUserJob", TransientStoreContainer) {
        override fun new(init: XdRecalculateUnderestimationUserJob.() -> Unit): XdRecalculateUnderestimationUserJob {
            // doInit runs before the caller's init block, so the caller's settings override the
            // base job setup.
            return super.new { doInit(); init() }
        }
    }

    var project by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)

    override val job: PersistentUserActionJob<*>?
        get() = SilentTransactionalUserActionJob(this) { job -> job.project.calculateUnderEstimation() }

    override fun generateName(): String {
        return "Recalculate underestimation for project ${project.name}"
    }
}
