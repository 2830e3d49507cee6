// Stand-in for YouTrack's user-job runner: runs the jobs queued in a transaction once it commits.
package jetbrains.youtrack.host

import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.CommittedChanges
import jetbrains.youtrack.core.MemoryStore
import jetbrains.youtrack.core.transactional
import kotlinx.dnq.XdEntity
import mu.KotlinLogging

/**
 * Runs queued [XdUserJob]s in the thread that committed them, one after another, each in its own transaction;
 * jobs queued by a running job run after it. The job's status records the outcome.
 */
object UserJobRunner {
    private val logger = KotlinLogging.logger {}
    private val queue = ThreadLocal.withInitial { ArrayDeque<XdUserJob>() }
    private val running = ThreadLocal.withInitial { false }
    private val hook: (CommittedChanges) -> Unit = { afterCommit(it.created) }

    /** Has the store call [afterCommit] after each commit. */
    fun install() {
        MemoryStore.afterCommit.addIfAbsent(hook)
    }

    /** Called with the entities a committed transaction created; runs the jobs among them that were queued. */
    fun afterCommit(newJobs: List<XdEntity>) {
        val jobs = queue.get()
        newJobs.filterIsInstanceTo(jobs)
        if (running.get()) return
        running.set(true)
        try {
            while (jobs.isNotEmpty()) run(jobs.removeFirst())
        } finally {
            running.set(false)
        }
    }

    private fun run(job: XdUserJob) {
        var work: PersistentUserActionJob<*>? = null
        val queued = transactional {
            if (job.isRemoved || job.status != XdUserJob.QUEUED) return@transactional false
            job.status = XdUserJob.RUNNING
            work = job.job
            true
        }
        if (!queued) return
        val failure = try {
            work?.execute()
            null
        } catch (e: Exception) {
            logger.error(e) { "User job ${job.xdId} failed" }
            e
        }
        transactional {
            if (!job.isRemoved) {
                job.status = if (failure == null) XdUserJob.DONE else XdUserJob.FAILED
                if (failure != null) job.error = failure.message ?: failure.javaClass.name
            }
        }
    }
}
