/*
 * A Spring component that tells the job framework which delete-project-attribute jobs refer to a
 * given entity, so jobs can be found from the entity they touch.
 */
package jetbrains.youtrack.timetracking.gaprest.job

import jetbrains.charisma.executor.UserJobTypeAware
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemProjectAttribute
import jetbrains.youtrack.timetracking.persistence.job.XdDeleteProjectWorkAttributeJob

import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.query

import org.springframework.stereotype.Component

@Component
open class DeleteProjectWorkAttributeJobAware : UserJobTypeAware {

    /**
     * A project attribute matches jobs through their projectAttribute link, and a prototype
     * matches through their prototype link. Any other entity gets an empty query rather than null,
     * so callers receive a query in every case.
     */
    override fun getJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> {
        return when (entity) {
            is XdWorkItemProjectAttribute -> XdDeleteProjectWorkAttributeJob.query(XdDeleteProjectWorkAttributeJob::projectAttribute eq entity)
            is XdWorkItemAttributePrototype -> XdDeleteProjectWorkAttributeJob.query(XdDeleteProjectWorkAttributeJob::prototype eq entity)
            else -> XdUserJob.emptyQuery()
        }
    }
}
