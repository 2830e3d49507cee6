// Stand-in for YouTrack's transactional user-job work that does not notify the user when it ends.
package jetbrains.charisma.executor

import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.transactional

/** Runs [action] on the job in one transaction. */
class SilentTransactionalUserActionJob<T : XdUserJob>(job: T, private val action: (T) -> Unit) : PersistentUserActionJob<T>(job) {
    override fun execute() {
        transactional { action(userJob) }
    }
}
