/*
 * Adds time-tracking links and helpers to issues and articles. An issue's work items are found by
 * filtering on their issue link, and recalculate adds up their durations into the issue's
 * spent-time field. New work items default to the logged-in author and to the start of the current
 * day in UTC. That day start comes from the user's profile time zone, or from the application time
 * zone when nobody is logged in.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.charisma.service.userProfileService
import jetbrains.youtrack.api.dates.getSameDateStartInUTC
import jetbrains.youtrack.api.dates.isDateStartInUTC
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.gaprest.transientEntityStore
import jetbrains.youtrack.persistent.subtasks
import jetbrains.youtrack.persistent.tryFindById
import jetbrains.youtrack.timetracking.periodFieldType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asIterable
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isEmpty
import kotlinx.dnq.xdLink0_N
import org.joda.time.DateTimeZone

val XdIssue.mentionedInWorkItems: XdMutableQuery<XdIssueWorkItem> by xdLink0_N(XdIssueWorkItem::mentionedIssues)

val XdArticle.mentionedInWorkItems: XdMutableQuery<XdIssueWorkItem> by xdLink0_N(XdIssueWorkItem::mentionedArticles)

/**
 * Deleting the issue cascades to its work items, while deleting a work item only clears its link.
 */
val XdIssue._workItems: XdMutableQuery<XdBaseWorkItem> by xdLink0_N(
        XdBaseWorkItem::issue,
        dbPropertyName = "TIME_TRACKING",
        dbOppositePropertyName = "TIME_TRACKING",
        onDelete = OnDeletePolicy.CASCADE,
        onTargetDelete = OnDeletePolicy.CLEAR
)

val XdIssue.workItems: XdQuery<XdIssueWorkItem>
    get() {
        // Queries XdIssueWorkItem directly, so only that subtype is returned, not every
        // XdBaseWorkItem.
        return XdIssueWorkItem.filter { it.issue eq this@workItems }
    }

fun XdIssue.recalculate(propagateToSubtasks: Boolean) {
    val tts = getTimeTrackingSettings(project)
    val spentTime = tts.spentTime
    // Nothing is written when there are no items, tracking is off or no spent-time field exists,
    // so the stored value stays as it is.
    if (!workItems.isEmpty() && tts.enabled && spentTime != null) {
        val fieldPrototype = spentTime.prototype
        // Sums durations as minutes, e.g. items of 30 and 90 give 120.
        val itemsDuration = workItems.asIterable().fold(0) { sum, it -> sum + it.duration }
        periodFieldType.setValueInMinutes(this, fieldPrototype, itemsDuration, propagateToSubtasks)
    }
}

fun XdIssue.addWorkItem(
        author: XdUser = loggedInUser,
        date: Long = System.currentTimeMillis().toMidnightInUTC(),
        init: XdIssueWorkItem.() -> Unit = { }
): XdIssueWorkItem {
    return XdIssueWorkItem.new(this, author, date, init)
}

/**
 * A value already at a UTC day start is returned unchanged.
 */
fun Long.toMidnightInUTC(user: XdUser? = loggedInUserOrNull) =
        if (isMidnightInUTC()) this else
        getSameDateStartInUTC(if (user == null) xdApplicationMetaData.timezone else userProfileService.getGeneralUserProfile(user).timeZone)

fun Long.toMidnightInUTC(zone: DateTimeZone) =
        if (isMidnightInUTC()) this else getSameDateStartInUTC(zone)

fun Long.isMidnightInUTC() = isDateStartInUTC()

// True when the issue's estimate matches the sum of its subtasks' estimates
fun XdIssue.shouldEditEstimate(): Boolean {
    val id = xdId
    // Runs in a new transaction looked up by id, and yields false if the issue no longer exists.
    return transientEntityStore.transactional(isNew = true) {
        XdIssue.tryFindById(id)?.run {
            val parentValue = estimateInMinutes
            val estimateForSubtasks = subtasks.asSequence().map { it.estimateInMinutes ?: 0 }.sum()
            // Subtasks without an estimate count as 0, so a missing parent estimate matches only a
            // zero sum, e.g. parent 60 with subtasks 20 and 40 gives true.
            if (parentValue == null) estimateForSubtasks == 0 else (parentValue == estimateForSubtasks)
        } ?: false
    }
}
