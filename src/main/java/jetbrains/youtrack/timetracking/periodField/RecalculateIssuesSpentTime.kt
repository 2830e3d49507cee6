/*
 * Rebuilds a period custom field's stored value on every issue of the field's project from those
 * issues' work items. It makes two batched passes over the project's issues. The first clears the
 * field's stored value on each issue. The second sums the work item durations of each issue that
 * has any, stores that total, recomputes under-estimation and flushes. The clearing pass must run
 * first, because the second pass adds onto whatever value it reads back.
 */
package jetbrains.youtrack.timetracking.periodField

import com.jetbrains.teamsys.dnq.association.PrimitiveAssociationSemantics

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.persistence.XdPeriodProjectCustomField
import jetbrains.youtrack.timetracking.persistence.calculateUnderEstimation
import jetbrains.youtrack.timetracking.persistence.workItems

import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.isNotEmpty

class RecalculateIssuesSpentTime(val field: XdPeriodProjectCustomField) : Runnable {

    val project: XdProject = field.project
    val prototype: XdCustomFieldPrototype = field.prototype

    override fun run() {
        project.issues.processInBatches("Drop ${field.prototype.entityId} value in ${project.shortName} for %d issues") { issue ->
            PrimitiveAssociationSemantics.set(issue.entity, prototype.id, null)
        }
        project.issues.processInBatches("Recalculate ${field.prototype.entityId} in ${project.shortName} values for %d issues") { issue ->
            val workItems = issue.workItems.takeIf { it.isNotEmpty() } ?: return@processInBatches
            // This is read after clearing. A null counts as zero, so items of 30 and 90 store 120.
            val currentValue: Int? = periodFieldType.getValueInMinutes(issue, prototype)
            val itemsDuration = workItems.asSequence().fold(0) { acc, item -> acc + item.duration }
            periodFieldType.setValueInMinutes(issue, prototype, itemsDuration + (currentValue
                    ?: 0), true)
            issue.calculateUnderEstimation()
            flush()
        }
    }
}
