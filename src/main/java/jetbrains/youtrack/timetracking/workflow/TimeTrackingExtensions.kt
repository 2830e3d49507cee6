/*
 * Exposes time-tracking operations on issues, projects, settings and work items to the workflow
 * and scripting API. Work items are built through XdIssueWorkItem.new with an initializer block.
 * intervalToWorkingMinutes turns a millisecond interval into working minutes using
 * workTimeSettings and a time zone. initDefaults assigns the estimate and spent-time period fields
 * through getPeriodCustomField, which relies on findPeriodFieldPrototype to find a prototype of
 * the period type. The attribute accessors read the work item attributes of a project.
 */
package jetbrains.youtrack.timetracking.workflow

import java.util.concurrent.TimeUnit

import jetbrains.charisma.customfields.persistence.XdCustomFieldPrototype
import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.api.l10n.localizationService
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiDocReturns
import jetbrains.youtrack.core.annotations.ApiJsAcceptsJson
import jetbrains.youtrack.core.annotations.ApiJsDocIgnore
import jetbrains.youtrack.core.annotations.ApiJsOptional
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiMpsType
import jetbrains.youtrack.core.annotations.ApiMpsTypes
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.annotations.ApiVisualIgnore
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.persistent.timezone
import jetbrains.youtrack.timetracking.persistence.XdBaseWorkItem
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdPeriodProjectCustomField
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.XdWorkTimeSettings
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemProjectAttribute
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings as persistentTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.workItems
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.workTimeSettings

import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.util.hasChanges

import org.joda.time.Period

@Deprecated("for Workflow only")
@ApiDoc("Adds a work item to the issue.")
@ApiDocReturns("The new work item.")
@ApiMethod(scopes = [], name = "addWorkItem")
@ApiJsAcceptsJson
@ApiVisualIgnore
fun XdIssue.workflowAddWorkItem(
    @ApiDoc("The description of the work item.")
    description: String?,

    @ApiDoc("The date that is assigned to the work item.")
    @ApiJsOptional
    @ApiMpsType(ApiMpsTypes.INSTANT) date: Long?,

    @ApiDoc("The user who performed the work.")
    @ApiJsOptional
    author: XdUser?,

    @ApiDoc("The work duration in minutes.")
    duration: Int?,

    @ApiDoc("The work item type.")
    @ApiJsOptional
    type: XdWorkItemType?
): XdIssueWorkItem {
    // A missing author falls back to the logged-in user, and a missing date falls back to the
    // current time in epoch milliseconds.
    return XdIssueWorkItem.new(this, author ?: loggedInUser, date ?: System.currentTimeMillis()) {
        // A null, zero or negative duration is stored as 1 minute, so the item always has a
        // positive duration, for example 0 becomes 1.
        this.duration = if (duration != null && duration > 0) duration else 1
        this.type = type
        this.description = description
    }
}

@ApiDoc("Gets the number of minutes that occurred during working hours in a specified interval.\n" +
        "For example, if the interval is two days and the number of working hours in a day is set to 8, the result is 2 * 8 * 60 = 960")
@ApiDocReturns("The number of minutes that occurred during working hours in the specified interval.")
@ApiMethod(scopes = [])
@ApiVisualIgnore
fun XdProject.intervalToWorkingMinutes(
    @ApiDoc("Start of the interval.")
    start: Long?,

    @ApiDoc("End of the interval.")
    end: Long?
): Long {
    // A null start or end counts as 0, the epoch, so a null start with a real end spans decades.
    val duration = (end ?: 0L) - (start ?: 0L)
    val periodStart = start ?: 0L
    val periodEnd = end ?: 0L
    var date = periodStart
    // The logged-in user's time zone wins, and the application time zone is used when nobody is
    // logged in or the user has none.
    val timeZone = loggedInUserOrNull?.timezone() ?: xdApplicationMetaData.timezone

    // First go through all days from start to the end of interval and count how many weekends are there
    var weekends = 0
    // The loop steps in 24-hour increments from start and counts each step before end that
    // isWorkDay rejects; start Saturday 00:00 and end Monday 00:00 give two steps, so weekends is
    // 2 if both days are non-working.
    while (date < periodEnd) {
        if (!workTimeSettings.isWorkDay(date, timeZone)) {
            weekends++
        }
        date += TimeUnit.DAYS.toMillis(1)
    }

    // Milliseconds are truncated to whole minutes, so 119 seconds counts as 1 minute.
    var minutes = (duration / 1000 / 60).toInt()
    val weekendMinutes = TimeUnit.DAYS.toMinutes(weekends.toLong()).toInt()
    // Each non-working day removes a full 1440 minutes, and the result is clamped at zero; two
    // weekend days alone (2880 minutes) give 0.
    minutes = Math.max(0, minutes - weekendMinutes)

    val hours = minutes / XdWorkTimeSettings.MINUTES_IN_HOUR
    // This keeps the minutes left over after whole hours, which are always below 60.
    minutes = Math.min(minutes % XdWorkTimeSettings.MINUTES_IN_HOUR, XdWorkTimeSettings.MINUTES_IN_HOUR)

    val days = hours / 24
    // Leftover hours are capped at the hours in a working day; with minutesADay 480, 30 hours
    // become 1 day and 6 hours, while 13 hours become 0 days and 8 hours.
    val remainingHours = Math.min(hours % 24, workTimeSettings.minutesADay / XdWorkTimeSettings.MINUTES_IN_HOUR)
    val period = Period().withDays(days).withHours(remainingHours).withMinutes(minutes)
    // The day, hour and minute period is converted back to minutes by workTimeSettings.getMinutes.
    return workTimeSettings.getMinutes(period).toLong()
}

@Deprecated("for Workflow only")
@ApiDoc("The set of work items that have been added to the issue.")
@ApiMethod(scopes = [], name = "getWorkItems")
fun XdIssue.workItems(): Iterable<XdIssueWorkItem> {
    // The issue's work item query is exposed to scripts as a plain Iterable.
    return this.workItems.asIterable()
}

/**
 * An edited item is one that existed before this transaction and has pending changes, so items
 * created in the same transaction are excluded.
 */
@Deprecated("for Workflow only")
@ApiDoc("The set of work items that are edited in the current transaction.\n" +
        "Work items that are added and removed are not considered to be edited.\n" +
        "Instead, these are represented by the `issue.workItems.added` and\n" +
        "`issue.workItems.removed` properties.")
@ApiSince("2017.4.37824")
@ApiMethod(scopes = [], name = "getEditedWorkItems")
@ApiVisualIgnore
fun XdIssue.editedWorkItems(): Iterable<XdIssueWorkItem> =
    workItems.asSequence()
        .filter { !it.isNew && it.hasChanges() }
        .asIterable()

@Deprecated("for Workflow only")
@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdTimeTrackingSettings.initDefaults() {
    // The localization key's default-locale message becomes the field name.
    this.estimate = getPeriodCustomField("youtrack.timetracking.estimation")
    this.spentTime = getPeriodCustomField("youtrack.timetracking.spent_time")
}

@ApiMethod(scopes = [ApiScope.PLUGIN])
@ApiDoc("Time tracking settings of the project.")
var XdProject.timeTrackingSettings: XdTimeTrackingSettings
    get() = this.persistentTimeTrackingSettings
    set(value) {
        this.persistentTimeTrackingSettings = value
    }

@ApiMethod(scopes = [ApiScope.PLUGIN])
fun XdIssueWorkItem.Companion.new(
    issue: XdIssue,
    author: XdUser,
    date: Long
): XdIssueWorkItem {
    // The initializer block is empty, so the duration, type and description keep whatever defaults
    // the entity has.
    return new(issue, author, date) {}
}

private fun XdTimeTrackingSettings.getPeriodCustomField(localizationId: String): XdPeriodProjectCustomField {
    // The prototype is looked up by its default-locale name, so the same field is found whatever
    // the application locale is.
    val prototype = findPeriodFieldPrototype(localizer.getDefaultMsg(localizationId))
    val projectCustomField = periodFieldType.getProjectCustomField(project, prototype)
    // With a non-default application locale, the prototype also gets a localizedName in that
    // locale.
    if (!localizationService.isDefaultLocale(xdApplicationMetaData.locale)) {
        projectCustomField.prototype.localizedName = localizer.getMsgInLocale(localizationId, xdApplicationMetaData.locale)
    }
    // The cast throws ClassCastException if the project field is not an
    // XdPeriodProjectCustomField.
    projectCustomField as XdPeriodProjectCustomField
    return projectCustomField
}

private fun XdTimeTrackingSettings.findPeriodFieldPrototype(name: String): XdCustomFieldPrototype {
    val prototype = periodFieldType.findOrCreatePrototype(name)
    // When a prototype with this name exists but has another type, the search recurses with "_"
    // appended, for example "Name" becomes "Name_" and then "Name__", until a period-typed
    // prototype is found or created.
    if (prototype.type?.name != periodFieldType.name) {
        return findPeriodFieldPrototype(name + "_")
    }

    return prototype
}


@ApiMethod(scopes = [])
@ApiJsDocIgnore
@ApiVisualIgnore
val XdBaseWorkItem.workItemAttributes: Iterable<XdWorkItemProjectAttribute>
    get() {
        // A work item's attributes are those of its issue's project.
        return issue.project.workItemAttributes
    }

@ApiMethod(scopes = [])
@ApiVisualIgnore
@ApiDoc("Work item attributes configured for the project.")
@ApiSince("2024.2")
val XdProject.workItemAttributes: Iterable<XdWorkItemProjectAttribute>
    get() {
        // Every attribute is kept whose time-tracking settings belong to this project.
        return XdWorkItemProjectAttribute.filter { it.timeTrackingSettings.project eq this@workItemAttributes }.asIterable()
    }

@ApiMethod(scopes = [])
@ApiVisualIgnore
@ApiDoc("Returns work item attribute with the given name or null if it does not exist.")
@ApiDocReturns("Work item attribute with the given name or null if it does not exist.")
@ApiSince("2024.2")
fun XdProject.findWorkItemAttributeByName(
    @ApiDoc("Name of the attribute to find by")
    name: String
): XdWorkItemProjectAttribute? {
    // The first attribute whose prototype name matches exactly wins, with a case-sensitive
    // comparison; with no match the result is null.
    return workItemAttributes.firstOrNull {
        it.prototype.name == name
    }
}

@Deprecated("Scripting API backward compatibility only")
@ApiMethod(scopes = [])
@ApiJsDocIgnore
@ApiVisualIgnore
var XdBaseWorkItem.isUsingMarkdown: Boolean
    get() {
        // The getter always returns true, and the setter discards its value.
        return true
    }
    @Suppress("UNUSED_PARAMETER")
    set(value) {
        // Ignored
    }
