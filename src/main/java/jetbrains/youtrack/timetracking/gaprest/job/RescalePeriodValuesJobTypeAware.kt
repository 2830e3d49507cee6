/*
 * Registers with Spring so that rescale jobs can be looked up for a given entity.
 */
package jetbrains.youtrack.timetracking.gaprest.job

import jetbrains.charisma.executor.UserJobTypeAware
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings
import jetbrains.youtrack.timetracking.persistence.job.XdRescalePeriodValuesJob
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import org.springframework.stereotype.Component

@Component
open class RescalePeriodValuesJobTypeAware : UserJobTypeAware {

    /**
     * Gives an empty query for any entity that is not work time settings; for settings it returns
     * all rescale jobs, not only those linked to that entity.
     */
    override fun getJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> =
            if (entity !is XdWorkTimeSettings) XdUserJob.emptyQuery() else XdRescalePeriodValuesJob.all()
}
