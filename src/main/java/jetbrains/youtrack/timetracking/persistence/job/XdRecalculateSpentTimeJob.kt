/*
 * Defines a stored job that rebuilds a period custom field in one project from the issues' logged
 * work items. The job body runs two batched passes over the project's issues. The first pass nulls
 * the stored field value on every issue. The second pass adds each issue's work item durations to
 * the field and then refreshes underestimation. If either link is empty, the job does nothing.
 */
package jetbrains.youtrack.timetracking.persistence.job

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics
import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.persistence.calculateUnderEstimation
import jetbrains.youtrack.timetracking.persistence.workItems
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.xdLink0_1

class XdRecalculateSpentTimeJob(entity: Entity) : XdUserJob(entity) {
    companion object : XdNaturalEntityType<XdRecalculateSpentTimeJob>("XdRecalculateSpentTimeJob", TransientStoreContainer) {
        /**
         * doInit runs before the caller's init block, so the caller's settings are applied on top
         * of the base job setup.
         */
        override fun new(init: XdRecalculateSpentTimeJob.() -> Unit): XdRecalculateSpentTimeJob {
            return super.new { doInit(); init() }
        }
    }

    /**
     * Both links are cleared rather than cascaded when their target is deleted, so a queued job
     * can outlive its field or project and must check for null.
     */
    var field by xdLink0_1(XdCustomFieldPrototype, onTargetDelete = OnDeletePolicy.CLEAR)
    var project by xdLink0_1(XdProject, onTargetDelete = OnDeletePolicy.CLEAR)

    override val job: PersistentUserActionJob<*>?
        get() = SilentTransactionalUserActionJob(this) { job ->
            val field = job.field ?: return@SilentTransactionalUserActionJob
            val project = job.project ?: return@SilentTransactionalUserActionJob
            // This pass must finish before the next one starts: it empties the stored value so the
            // sum below is not added onto the old total.
            project.issues.processInBatches("Drop ${field.entityId} value in ${project.shortName} for %d issues") {
                // clear the stored field value directly on the entity
                PrimitiveAssociationSemantics.set(it.entity, field.id, null)
            }
            project.issues.processInBatches(
                "Recalculate ${field.entityId} in ${project.shortName} values for %d issues"
            ) { issue ->
                val workItems = issue.workItems.takeIf { it.isNotEmpty } ?: return@processInBatches
                val currentValue = periodFieldType.getValueInMinutes(issue, field) ?: 0
                // For example, items of 30 and 45 minutes with a null current value give 0 + 75 =
                // 75 minutes.
                val itemsDuration = workItems.asSequence().fold(0) { count, item -> count + item.duration }
                periodFieldType.setValueInMinutes(issue, field, itemsDuration + currentValue, propagate = true)
                // Underestimation depends on the new spent time, so it runs only after the field
                // is set.
                issue.calculateUnderEstimation()
                // Each issue's changes are written before the batch moves on to the next issue.
                flush()
            }
        }

    override fun generateName(): String {
        // Safe calls keep naming possible after a link has been cleared, printing null in its
        // place.
        return "Recalculate spent time in project ${project?.name} with field ${field?.name}"
    }
}
