// Stand-in for YouTrack's time-tracking service interface, which the plugin's TimeTrackingProviderImpl serves.
package jetbrains.youtrack.api.timeTracking

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.context.ICommandContext
import jetbrains.youtrack.api.context.ISearchContext
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.parser.api.IPredicate
import jetbrains.youtrack.spring.runtime.ServiceLocator
import kotlinx.dnq.XdEntity
import kotlinx.dnq.query.XdQuery
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Period

interface TimeTrackingProvider {
    val relatedProjects: XdQuery<XdProject>
    fun getPeriod(minutes: Int): Period
    fun getMinutes(period: Period): Int
    fun parse(value: String): Period
    fun getDaysAWeek(): Int
    fun getMinutesPerDay(): Int
    fun isPeriodField(prototype: Entity): Boolean
    fun createWorkItemCommandExecutor(type: XdEntity?, date: Long, duration: Int, description: String?): ICommandExecutor
    fun createWorkTypeFieldValuePredicate(context: ICommandContext, onlyPrimary: Boolean): IPredicate
    fun isTimeTrackingEnabled(project: XdProject): Boolean
    fun isTimeTrackingWriteAccessible(project: XdProject): Boolean
    fun isTimeTrackingSpentTime(project: XdProject, prototype: Entity): Boolean
    fun getTimeTrackingSpentTime(project: XdProject): Entity?
    fun isTimeTrackingRelated(field: IField): Boolean
    fun getLastWorkingDay(): DateTime
    fun isWorkDay(day: Long, zone: DateTimeZone): Boolean
    fun filterIssuesWithUnderestimation(context: ISearchContext): XdQuery<XdIssue>?
    fun hasUnderestimation(issue: XdIssue, me: XdUser): Boolean
    fun sortByUnderestimation(issues: XdQuery<XdIssue>, asc: Boolean): XdQuery<XdIssue>
}

val timeTrackingProvider: TimeTrackingProvider get() = ServiceLocator.getBean("timeTrackingProvider") as TimeTrackingProvider
