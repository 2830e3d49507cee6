// Stand-in for YouTrack's list of background jobs in its administration: GET /api/admin/userJobs shows the user jobs
// as the plugins' REST job views, to the readers who may see them.
package jetbrains.youtrack.host

import jetbrains.charisma.executor.UserJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.gaprest.db.XodusDatabase
import kotlinx.dnq.query.asSequence
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AssignableTypeFilter
import kotlin.reflect.KClass
import kotlin.reflect.full.memberProperties

object UserJobs {
    /** The REST view of each kind of stored job: the [UserJob] subclass whose `xdEntity` is of that kind. */
    private val views: Map<Class<*>, Class<*>> by lazy {
        val scanner = ClassPathScanningCandidateComponentProvider(false)
        scanner.addIncludeFilter(AssignableTypeFilter(UserJob::class.java))
        scanner.findCandidateComponents("jetbrains.youtrack").map { Class.forName(it.beanClassName) }
            .associateBy { view -> (view.kotlin.memberProperties.first { it.name == "xdEntity" }.returnType.classifier as KClass<*>).java }
    }

    /** The stored jobs, oldest first, as their REST views; the JSON writer leaves out those the reader may not see. */
    fun all(): List<UserJob> = XdUserJob.all().asSequence()
        .mapNotNull { job -> views[job.javaClass]?.let { XodusDatabase.wrap(it, job.entity) as UserJob } }.toList()
}
