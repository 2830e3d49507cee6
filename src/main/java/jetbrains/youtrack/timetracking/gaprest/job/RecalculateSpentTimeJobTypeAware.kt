/*
 * Finds the spent-time recalculation jobs that point at a given custom field prototype, so the job
 * framework can look them up per entity. Any other entity type gets an empty user job query
 * instead of a match on the field link.
 */
package jetbrains.youtrack.timetracking.gaprest.job

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.executor.UserJobTypeAware
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.timetracking.persistence.job.XdRecalculateSpentTimeJob

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class RecalculateSpentTimeJobTypeAware : UserJobTypeAware {
    override fun getJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> {
        if (entity !is XdCustomFieldPrototype) {
            return XdUserJob.emptyQuery()
        }
        return XdRecalculateSpentTimeJob.query(eq(XdRecalculateSpentTimeJob::field, entity))
    }
}
