// Stand-in for YouTrack's lookup of the user jobs not yet finished that concern an entity.
package jetbrains.charisma.executor

import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.emptyQuery
import kotlinx.dnq.query.XdSearchingNode
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.union

object userJobTypeMapping {
    /** Jobs not finished that the [UserJobTypeAware] beans name for [entity]. */
    fun getUnfinishedJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> =
        ServiceLocator.context!!.getBeansOfType(UserJobTypeAware::class.java).values
            .fold(XdUserJob.emptyQuery()) { jobs, aware -> jobs.union(aware.getJobsForEntity(entity)) }
            .filter { XdSearchingNode(!it.isFinished) }
}
