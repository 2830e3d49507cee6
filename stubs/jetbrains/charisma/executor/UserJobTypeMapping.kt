// Stand-in for YouTrack's lookup of the user jobs not yet finished that act on an entity.
package jetbrains.charisma.executor

import jetbrains.youtrack.api.executor.XdUserJob
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.XdSearchingNode
import kotlinx.dnq.query.filter

object userJobTypeMapping {
    /** Jobs not finished whose links include [entity]. */
    fun getUnfinishedJobsForEntity(entity: XdEntity): XdQuery<XdUserJob> =
        XdUserJob.filter { XdSearchingNode(!it.isFinished && it.linksTo(entity)) }
}

private fun XdEntity.linksTo(target: XdEntity) = (entity as jetbrains.youtrack.core.MemEntity).links.values.any { target.entity in it }
