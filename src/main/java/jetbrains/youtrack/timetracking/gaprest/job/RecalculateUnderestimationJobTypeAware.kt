/*
 * Finds the underestimation recalculation jobs bound to a given project, for the job framework's
 * per-entity lookup. When the entity is not a project, an empty user job query is returned;
 * otherwise jobs are matched by equality of their project link.
 */
package jetbrains.youtrack.timetracking.gaprest.job

import jetbrains.charisma.executor.UserJobTypeAware
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.timetracking.persistence.job.XdRecalculateUnderestimationUserJob

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class RecalculateUnderestimationJobTypeAware : UserJobTypeAware {
    override fun getJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> {
        if (entity !is XdProject) {
            return XdUserJob.emptyQuery()
        }

        return XdRecalculateUnderestimationUserJob.query(eq(XdRecalculateUnderestimationUserJob::project, entity))
    }
}
