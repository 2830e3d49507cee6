/*
 * Records one work item on an issue, with an optional type, a day, a duration and an optional
 * description. The date is truncated to midnight UTC at construction, and both text forms print it
 * in UTC so the shown day matches the stored one. debugDescription builds a compact
 * colon-separated form, while presentation builds a localized sentence. execute checks the
 * project's time-tracking settings and the creation permission before creating the item for the
 * logged-in user.
 */
package jetbrains.youtrack.timetracking.periodField.parser

import javax.ws.rs.ForbiddenException

import jetbrains.youtrack.api.commands.ICommandExecutor
import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.canCreateWorkItem
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.toMidnightInUTC
import jetbrains.youtrack.timetracking.workTimeSettings
import jetbrains.charisma.keyword.predefinedFieldWork
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.api.dates.dateFormats

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

open class AddWorkItemCommandExecutor(
        val type: XdWorkItemType?,
        date: Long,
        val duration: Int,
        val description: String?) : ICommandExecutor {

    /**
     * Normalizing once means every later use sees the same day-start timestamp, whatever time of
     * day was passed in.
     */
    private val date: Long = date.toMidnightInUTC()

    override val debugDescription: String
        get() {
            val sb = StringBuilder("")
            if (type != null) {
                sb.append(type.name).append(":")
            }

            // The date part is left out when it equals today in the logged-in user's time zone. A
            // typed item dated today therefore reads as type, colon, formatted duration, plus a
            // colon and the description when one is present.
            val userTimeZone = userProfileService.getGeneralUserProfile(loggedInUser).timeZone
            if (DateTime(date, DateTimeZone.UTC).toLocalDate() != DateTime(System.currentTimeMillis(), userTimeZone).toLocalDate()) {
                sb.append(toStringWithoutYear(date)).append(":")
            }

            sb.append(workTimeSettings.format(duration))

            if (!description.isNullOrEmpty()) {
                sb.append(":").append(description)
            }

            return sb.toString()
        }

    override val presentation: String
        get() {
            val durationStr = workTimeSettings.format(duration)
            val dateStr = toStringWithoutYear(date)
            // When no type is set, a generic localized work label is used instead.
            val workType = type?.name ?: localizer.localizedMsgInServerLocale("TimeTracking.work")

            // The description variant is chosen only for a non-null, non-empty description. Both
            // messages are resolved in the server locale.
            return if (description.isNullOrEmpty()) localizer.localizedMsgInServerLocale("AddWorkItemCommandExecutor.Add_{period}_of_work_on_{date}", durationStr, workType, dateStr)
            else localizer.localizedMsgInServerLocale("AddWorkItemCommandExecutor.Add_{period}_of_work_on_{date}_with_description_{2}", durationStr, workType, dateStr, description)
        }

    override fun execute(issue: XdIssue) {
        // The checks run in this order, so a project with tracking disabled reports that state
        // even when the user also lacks permission.
        if (!issue.project.timeTrackingSettings.enabled) {
            throw IllegalStateException("Time tracking is disabled")
        }
        if (!issue.project.canCreateWorkItem()) {
            throw ForbiddenException("You are not allowed to create work item")
        }
        // The item is owned by the logged-in user and dated with the normalized midnight value.
        XdIssueWorkItem.new(issue, loggedInUser, date) {
            duration = this@AddWorkItemCommandExecutor.duration
            description = this@AddWorkItemCommandExecutor.description
            type = this@AddWorkItemCommandExecutor.type
        }
    }

    override fun getField(): IField = predefinedFieldWork

    override fun isTailCommand() = false

    private fun toStringWithoutYear(date: Long): String {
        // The date is printed in UTC to match the midnight-UTC storage, since any other zone could
        // shift the displayed day.
        return dateFormats.dateNoYear.withLocale(localizer.locale).print(DateTime(date, DateTimeZone.UTC))
    }
}
