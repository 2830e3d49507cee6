/*
 * Lets the job framework look up the delete-attribute-value jobs that reference a given entity.
 * Any entity other than a work item attribute value yields an empty user job query; otherwise the
 * query matches jobs whose value link equals that entity.
 */
package jetbrains.youtrack.timetracking.gaprest.job

import jetbrains.charisma.executor.UserJobTypeAware
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import jetbrains.youtrack.timetracking.persistence.job.XdDeleteWorkAttributeValueJob

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
class DeleteWorkAttributeValueJobAware : UserJobTypeAware {
    override fun getJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> {
        if (entity !is XdWorkItemAttributeValue) {
            return XdUserJob.emptyQuery()
        }

        return XdDeleteWorkAttributeValueJob.query(eq(XdDeleteWorkAttributeValueJob::value, entity))
    }
}
