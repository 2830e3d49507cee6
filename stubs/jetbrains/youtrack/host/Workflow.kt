// Stand-in for YouTrack's workflow engine, whose JavaScript rules are not run: at each commit it reads what an on-change
// rule sees of each issue the transaction touched (the plugins' resolvers and analyzers) and writes it to the host's log.
// Also an example route that runs the plugin's workflow API as a rule does.
package jetbrains.youtrack.host

import jetbrains.exodus.database.TransientEntity
import jetbrains.exodus.database.TransientEntityChange
import jetbrains.exodus.query.metadata.EntityMetaData
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.ruleEngineDisabled
import jetbrains.youtrack.api.scripts.wrappers.IterableWrapperFactory
import jetbrains.youtrack.api.scripts.wrappers.SpecificPropertyValueResolverFactory
import jetbrains.youtrack.api.workflow.configuration.TransactionChangesAnalyzer
import jetbrains.youtrack.core.CommittedChanges
import jetbrains.youtrack.core.MemoryStore
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.RequestUser
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.transactional
import jetbrains.youtrack.persistent.timezone
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemProjectAttribute
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import jetbrains.youtrack.timetracking.workflow.PeriodParser
import jetbrains.youtrack.timetracking.workflow.editedWorkItems
import jetbrains.youtrack.timetracking.workflow.findWorkItemAttributeByName
import jetbrains.youtrack.timetracking.workflow.intervalToWorkingMinutes
import jetbrains.youtrack.timetracking.workflow.workItems
import jetbrains.youtrack.timetracking.workflow.workflowAddWorkItem
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd
import mu.KotlinLogging
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.type.filter.AssignableTypeFilter
import org.springframework.stereotype.Component
import javax.ws.rs.ForbiddenException
import javax.ws.rs.NotFoundException
import javax.ws.rs.POST
import javax.ws.rs.Path
import javax.ws.rs.Produces
import javax.ws.rs.QueryParam

/** The rule engine: registered at start to see each commit, as the committing user, unless rules are off in the thread. */
@Component
class WorkflowEngine : AppLifecycleListener {
    private val logger = KotlinLogging.logger {}
    private val hook: (CommittedChanges) -> Unit = { if (!ruleEngineDisabled.isOn) onCommit(it) }
    private val analyzers by lazy { plugins(TransactionChangesAnalyzer::class.java) }
    private val resolverFactories by lazy { plugins(SpecificPropertyValueResolverFactory::class.java) }

    override fun start() {
        MemoryStore.afterCommit.addIfAbsent(hook)
    }

    override fun stop() {
        MemoryStore.afterCommit.remove(hook)
    }

    /** The plugins' classes that implement [type], one instance each. */
    private fun <T> plugins(type: Class<T>): List<T> {
        val scanner = ClassPathScanningCandidateComponentProvider(false)
        scanner.addIncludeFilter(AssignableTypeFilter(type))
        return scanner.findCandidateComponents("jetbrains.youtrack")
            .map { type.cast(Class.forName(it.beanClassName).getDeclaredConstructor().newInstance()) }
    }

    /** The issues changed in the commit and those the analyzers find touched through other entities, as a rule sees them. */
    private fun onCommit(committed: CommittedChanges) = if (MemoryStore.isHookCommit) Unit else try {
        MemoryStore.replaying(committed) {
            val issues = LinkedHashSet<XdIssue>()
            committed.changes.forEach { change ->
                val entity = change.entity as TransientEntity
                if (entity.type == XdIssue.entityType && !change.isRemoved) issues.add(entity.toXd())
                val transientChange = TransientEntityChange(change)
                analyzers.filter { it.isApplicableTo(transientChange) }.forEach { issues.addAll(it.getAffectedEntities(transientChange)) }
            }
            issues.forEach { onChange(it) }
        }
    } catch (e: Exception) {
        logger.error(e) { "workflow: the rules failed after a commit" }
    }

    /** The on-change rule: `issue.workItems.added`, `.removed` and `issue.editedWorkItems`, when the work items changed. */
    private fun onChange(issue: XdIssue) {
        val entity = issue.entity as TransientEntity
        val factory = resolverFactories.firstOrNull { it.getTypeName() == XdIssue.entityType && it.getPropertyName() == "workItems" } ?: return
        val workItems = factory.create(IterableWrapperFactory { it.toList() }, issue.project, EntityMetaData(XdIssue.entityType), "workItems")
        if (!workItems.isChanged(entity)) return
        val added = (workItems.getAddedLinks(entity) ?: emptyList()).map { it.toXd<XdIssueWorkItem>() }
        val removed = (workItems.getRemovedLinks(entity) ?: emptyList()).map { it.toXd<XdIssueWorkItem>() }
        logger.info { "workflow ${issue.idReadable}: work items added ${added.map(::show)}, removed ${removed.map(::show)}, edited ${issue.editedWorkItems().map(::show)}" }
    }
}

/** A work item as the log and the example show it: id, minutes, author, day. */
internal fun show(item: XdIssueWorkItem) = "${item.xdId} ${item.duration}m by ${item.author.login} on ${LocalDate(item.date, DateTimeZone.UTC)}"

/**
 * POST /api/workflow/example?issue=DEMO-1: what a rule script does with the plugin's workflow API, run as the engine runs it
 * (one transaction, as the logged-in user); answers each result on a line. Attaches the attribute Billable (made if
 * missing) to the project first if it has none.
 */
@Path("workflow/example")
@Produces("text/plain;charset=UTF-8")
class WorkflowExampleResource {
    @POST
    fun run(@QueryParam("issue") id: String?): String = transactional {
        if (RequestUser.login == null) throw ForbiddenException("A rule runs as a logged-in user")
        val issue = id?.let { XdIssue.findByIdReadable(it) }?.takeIf { it.isAccessible(Operation.READ) } ?: throw NotFoundException("No issue $id")
        val project = issue.project
        if (project.findWorkItemAttributeByName("Billable") == null) XdWorkItemProjectAttribute.new {
            timeTrackingSettings = project.timeTrackingSettings
            prototype = XdWorkItemAttributePrototype.all().asSequence().firstOrNull { it.name == "Billable" } ?: XdWorkItemAttributePrototype.new { name = "Billable" }
        }
        val zone = loggedInUser.timezone()
        fun midnight(day: String) = LocalDate.parse(day).toDateTimeAtStartOfDay(zone).millis
        val item = issue.workflowAddWorkItem("added by the workflow example", null, null, 30, null)
        val period = PeriodParser.parse("1d 2h")
        listOf(
            "issue.addWorkItem: ${show(item)}",
            "issue.workItems: ${issue.workItems().map(::show)}",
            "project.intervalToWorkingMinutes(Fri 2026-12-11 00:00, Mon 2026-12-14 00:00): " +
                project.intervalToWorkingMinutes(midnight("2026-12-11"), midnight("2026-12-14")),
            "project.intervalToWorkingMinutes(Sat 2026-12-12 00:00, Mon 2026-12-14 00:00): " +
                project.intervalToWorkingMinutes(midnight("2026-12-12"), midnight("2026-12-14")),
            "PeriodParser.parse(\"1d 2h\"): ${period.days} day(s), ${period.hours} hour(s) ($period)",
            "project.findWorkItemAttributeByName(\"Billable\"): ${project.findWorkItemAttributeByName("Billable")?.prototype?.name ?: "none"}",
            "project.findWorkItemAttributeByName(\"No such attribute\"): ${project.findWorkItemAttributeByName("No such attribute")?.prototype?.name ?: "none"}"
        ).joinToString("\n", postfix = "\n")
    }
}
