// Stand-in for YouTrack's user jobs: background work stored as an entity and run by the host after its transaction commits.
package jetbrains.youtrack.api.executor

import jetbrains.exodus.entitystore.Entity
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.xdBlobStringProp
import kotlinx.dnq.xdLongProp
import kotlinx.dnq.xdStringProp

/**
 * A job a user started. Its subclass's companion creates it with `new { doInit(); init() }`; the creator then calls
 * [onCreate], which names the job and queues it. The host's runner executes [job] once the creating transaction commits.
 */
abstract class XdUserJob(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdUserJob>("UserJob") {
        const val NEW = "NEW"
        const val QUEUED = "QUEUED"
        const val RUNNING = "RUNNING"
        const val DONE = "DONE"
        const val FAILED = "FAILED"

        fun doInit(job: XdUserJob) = job.doInit()
    }

    var name by xdStringProp()
    var status by xdStringProp()
    var created by xdLongProp()
    var error by xdBlobStringProp()

    val isFinished: Boolean get() = status == DONE || status == FAILED

    fun doInit() {
        created = System.currentTimeMillis()
        status = NEW
    }

    /** Called by the creator once the job's fields are set: names the job and queues it to run after the commit. */
    open fun onCreate() {
        name = generateName()
        status = QUEUED
    }

    abstract fun generateName(): String

    /** The work to run; null when there is nothing to do. */
    abstract val job: PersistentUserActionJob<*>?
}

/** The work of a user job [userJob]. */
abstract class PersistentUserActionJob<T : XdUserJob>(val userJob: T) {
    abstract fun execute()
}
