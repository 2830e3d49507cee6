// Stand-in for YouTrack's REST view of a user job and the beans that say which jobs concern an entity.
package jetbrains.charisma.executor

import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery

/** A user job as the REST layer shows it; its subclass adds the job's own fields. */
abstract class UserJob : DatabaseEntity() {
    abstract override val xdEntity: XdUserJob

    val name: String? get() = xdEntity.name
    val status: String? get() = xdEntity.status
    val error: String? get() = xdEntity.error

    /** Whether the reader may act on the job. */
    abstract fun isOperationPermitted(): Boolean

    /** An administrator sees every job; another reader the jobs he may act on. */
    override fun isAccessible() = security.hasPermission(loggedInUserOrNull, Permission.ADMIN_READ_APP) || isOperationPermitted()
}

/** A plugin's bean that knows which of its jobs concern an entity. */
interface UserJobTypeAware {
    fun getJobsForEntity(entity: XdEntity): XdQuery<XdUserJob>
}
