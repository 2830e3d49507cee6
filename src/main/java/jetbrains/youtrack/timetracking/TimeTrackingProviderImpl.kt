/*
 * Answers time-tracking questions for projects, issues and fields by reading each project's
 * time-tracking settings and delegating time-unit arithmetic and work-day checks to
 * workTimeSettings. Two project sets come from the settings entities: relatedProjects needs only
 * enabled settings, while projectsWithEnabledTimeTracking also needs both estimate and spent-time
 * fields. The underestimation filter and sort share that stricter set. Permission checks go
 * through the security service for the logged-in user. The class also builds add-work-item command
 * executors and parser predicates for work-type values.
 */
package jetbrains.youtrack.timetracking

import java.util.concurrent.TimeUnit

import jetbrains.charisma.customfields.persistence.XdAbstractCustomFieldPrototype
import jetbrains.charisma.service.userProfileService
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.SortByProperty
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.api.timeTracking.TimeTrackingProvider
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.timetracking.parser.BaseWorkItemField
import jetbrains.youtrack.timetracking.parser.WorkTypeFieldValue
import jetbrains.youtrack.timetracking.periodField.PeriodFieldType
import jetbrains.youtrack.timetracking.periodField.parser.AddWorkItemCommandExecutor
import jetbrains.youtrack.timetracking.persistence.UNDERESTIMATION_DBNAME
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.underestimation
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

import kotlinx.dnq.XdEntity
import kotlinx.dnq.toXd
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.inEntities
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.not
import kotlinx.dnq.query.plus
import kotlinx.dnq.query.query

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Period
import org.springframework.stereotype.Service

@Service("timeTrackingProvider")
class TimeTrackingProviderImpl : TimeTrackingProvider {

    /**
     * Distinct projects whose settings are enabled; estimate and spent-time fields may be unset
     * here, unlike in projectsWithEnabledTimeTracking.
     */
    override val relatedProjects: XdQuery<XdProject>
        get() {
            return XdTimeTrackingSettings
                    .filter { it.enabled eq true }
                    .mapDistinct(TimeTrackingProviderImplSettingsProject)
        }

    /**
     * The query is rebuilt on every access, so callers that use the set more than once keep it in
     * a local, as sortByUnderestimation does.
     */
    val projectsWithEnabledTimeTracking: Iterable<XdProject>
        get() {
            return XdTimeTrackingSettings.filter {
                (it.enabled eq true) and (it.estimate ne null) and (it.spentTime ne null)
            }.mapDistinct(XdTimeTrackingSettings::project).asIterable()
        }

    /**
     * These conversions add no logic of their own; their results follow whatever workTimeSettings
     * holds.
     */
    override fun getPeriod(minutes: Int): Period {
        return workTimeSettings.getPeriod(minutes)
    }

    override fun parse(value: String): Period {
        return workTimeSettings.parse(value)
    }

    override fun getMinutes(period: Period): Int {
        return workTimeSettings.getMinutes(period)
    }

    override fun getDaysAWeek(): Int {
        return workTimeSettings.daysAWeek
    }

    override fun getMinutesPerDay(): Int {
        return workTimeSettings.minutesADay
    }

    override fun isPeriodField(prototype: Entity): Boolean {
        return prototype.toXd<XdAbstractCustomFieldPrototype>().type is PeriodFieldType
    }

    override fun createWorkItemCommandExecutor(type: XdEntity?, date: Long, duration: Int, description: String?): ICommandExecutor {
        // A type that is null or not an XdWorkItemType reaches the executor as null instead of
        // failing the cast.
        return AddWorkItemCommandExecutor(type as? XdWorkItemType, date, duration, description)
    }

    override fun createWorkTypeFieldValuePredicate(context: ICommandContext, onlyPrimary: Boolean): IPredicate {
        // Values other than WorkTypeFieldValue always pass. When onlyPrimary is true, non-primary
        // values fail. The remaining values are checked with context.allSelectedProjects against
        // the projects whose settings use that work type.
        return IPredicate { right ->
            if (right !is WorkTypeFieldValue) {
                true
            } else if (!onlyPrimary || right.isPrimary) {
                val workType = right.fieldValue as XdWorkItemType
                context.allSelectedProjects { it in workType.usages.mapDistinct(XdTimeTrackingSettings::project) }
            } else {
                false
            }
        }
    }

    override fun isTimeTrackingEnabled(project: XdProject): Boolean {
        return project.timeTrackingSettings.enabled
    }

    override fun isTimeTrackingWriteAccessible(project: XdProject): Boolean {
        // Either UPDATE_WORK_ITEM or CREATE_WORK_ITEM in the project is enough.
        return security.hasPermission(loggedInUser, Permission.UPDATE_WORK_ITEM, project) || security.hasPermission(loggedInUser, Permission.CREATE_WORK_ITEM, project)
    }

    override fun isTimeTrackingSpentTime(project: XdProject, prototype: Entity): Boolean {
        if (isTimeTrackingEnabled(project)) {
            // False when time tracking is disabled or no spent-time field is set, since the null
            // prototype never equals a given entity.
            if (prototype == project.timeTrackingSettings.spentTime?.prototype?.entity) {
                return true
            }
        }
        return false
    }

    override fun getTimeTrackingSpentTime(project: XdProject): Entity? {
        val settings = project.timeTrackingSettings
        // Null both when tracking is disabled and when no spent-time field is configured.
        return if (settings.enabled) settings.spentTime?.entity else null
    }

    override fun isTimeTrackingRelated(field: IField): Boolean {
        return field is BaseWorkItemField
    }

    override fun getLastWorkingDay(): DateTime {
        // Starts at the current time minus one day and steps back a day at a time until isWorkDay
        // accepts it in the user's zone. For example, if only Monday to Friday are work days, a
        // call on Monday checks Sunday, then Saturday, then returns Friday at the current time of
        // day.
        var zero = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
        val timeZone = (userProfileService.getGeneralUserProfile(loggedInUserOrNull)).timeZone
        while (!isWorkDay(zero, timeZone)) {
            zero -= TimeUnit.DAYS.toMillis(1)
        }
        return DateTime(zero, timeZone)
    }

    override fun isWorkDay(day: Long, zone: DateTimeZone): Boolean {
        return workTimeSettings.isWorkDay(day, zone)
    }

    override fun filterIssuesWithUnderestimation(context: ISearchContext): XdQuery<XdIssue>? {
        // Projects named by the context are kept only if they also have time tracking enabled. A
        // context without projects uses every such project. The result is never null.
        val projects = context.projects?.let { projectsWithEnabledTimeTracking.intersect(it) }
                ?: projectsWithEnabledTimeTracking
        return XdIssue.all().filter { (it.underestimation lt 0) and (it.project isIn projects) }
    }

    override fun hasUnderestimation(issue: XdIssue, me: XdUser): Boolean {
        val estimateField = issue.project.timeTrackingSettings.estimate
        // Permission is checked for the logged-in user, but field readability is checked for me. A
        // project without an estimate field yields false.
        return issue.underestimation < 0
                && security.hasPermission(loggedInUser, Permission.READ_WORK_ITEM, issue.project)
                && (estimateField?.isAccessibleInIssue(Operation.READ, issue, me) ?: false)
    }

    override fun sortByUnderestimation(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue> {
        val projectsWithTT = projectsWithEnabledTimeTracking
        // Issues in time-tracking projects with a negative underestimation come first. They are
        // sorted by the underestimation property, with !asc passed as the ascending flag. So
        // asc=true orders -5 before -30. Those with a non-negative underestimation follow,
        // unsorted.
        val issuesWithTT = issues.filter(TimeTrackingProviderImplSortByUnderestimationIssuesWithTTClosure(projectsWithTT))
        // issues of projects without time tracking are appended last
        return (issuesWithTT
                .filter(TimeTrackingProviderImplNegativeUnderestimation)
                .query(SortByProperty(null, UNDERESTIMATION_DBNAME, !asc)) + issuesWithTT.filter(TimeTrackingProviderImplNonNegativeUnderestimation)) +
                issues.query(not(TimeTrackingProviderImplIssueProject.inEntities(projectsWithTT)))
    }

}
