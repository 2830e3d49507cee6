/*
 * Defines the stored work item attached to an issue, recording who logged how many minutes on
 * which day. The companion creates items with the issue, author, creator and creation time filled
 * in, and finds items by author and date range. The date is kept at UTC midnight: the date setter
 * normalizes each write through toMidnightInUTC. Before flushing, beforeFlush rejects a stored
 * date that is not a day start, a non-positive duration on a new or edited item, and a work type
 * that the issue's project does not list.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.dates.isDateStartInUTC
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.annotations.Access
import jetbrains.youtrack.core.annotations.ApiClass
import jetbrains.youtrack.core.annotations.ApiDoc
import jetbrains.youtrack.core.annotations.ApiMethod
import jetbrains.youtrack.core.annotations.ApiMpsType
import jetbrains.youtrack.core.annotations.ApiMpsTypes
import jetbrains.youtrack.core.annotations.ApiProperty
import jetbrains.youtrack.core.annotations.ApiPropertyAccess
import jetbrains.youtrack.core.annotations.ApiScope
import jetbrains.youtrack.core.annotations.ApiSince
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.XdMentionsProvider
import jetbrains.youtrack.core.persistent.article.XdArticle
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.persistent.userFriendlyFail
import jetbrains.youtrack.timetracking.toTimePeriod
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.contains
import kotlinx.dnq.query.filter
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdIntProp
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdRequiredLongProp
import kotlinx.dnq.xdStringProp
import org.joda.time.Period

@ApiClass
@ApiDoc("Represents a work item that has been added to an issue.")
class XdIssueWorkItem(entity: Entity) : XdBaseWorkItem(entity), XdMentionsProvider {

    companion object : XdNaturalEntityType<XdIssueWorkItem>("IssueWorkItem", TransientStoreContainer) {
        /**
         * Fields are assigned before init runs, so init can override any of them, date included;
         * creator is always the logged-in user, while author is whatever the caller passes.
         */
        fun new(issue: XdIssue, author: XdUser, date: Long, init: (XdIssueWorkItem.() -> Unit)?): XdIssueWorkItem {
            return new {
                this.issue = issue
                this.date = date.toMidnightInUTC()
                this.author = author
                this.creator = loggedInUser
                this.created = System.currentTimeMillis()
                init?.invoke(this)
            }
        }

        fun find(user: XdUser, start: Long, end: Long): XdQuery<XdIssueWorkItem> {
            // Filters on the raw stored column, so an item matches when its stored midnight
            // timestamp lies between start and end for the given author.
            return this.filter { it.author.eq(user) and (it._date.between(start to end)) }
        }
    }

    /**
     * Raw stored value behind date. Writing it directly skips the midnight normalization, and a
     * value that is not a day start then fails in beforeFlush.
     */
    var _date by xdRequiredLongProp(dbName = "date")

    @Deprecated("scheduled for removal. use date instead.")
    var oldDate: Long? by xdNullableLongProp()

    // The id of the Jira work log this item was imported from
    var jiraId by xdStringProp()

    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.RW),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc("The duration of the work item in minutes.\nWritable since 2018.1.40800")
    var duration by xdIntProp()

    @ApiProperty(access = [
        ApiPropertyAccess(scope = ApiScope.WORKFLOW, access = Access.R),
        ApiPropertyAccess(scope = ApiScope.PLUGIN, access = Access.RW)])
    @ApiDoc("The date and time that is assigned to the work item. Stored as a Unix timestamp in UTC. " +
            "The time part is set to midnight for the current date.")
    @ApiMpsType(ApiMpsTypes.INSTANT)
    var date: Long
        get() = _date
        set(value) {
            _date = value.toMidnightInUTC()
        }

    /**
     * Backed entirely by duration, so nothing is stored for the Period itself; reading rebuilds it
     * from the stored minutes.
     */
    var timePeriod: Period
        get() = duration.toTimePeriod()
        set(value) {
           duration = timeTrackingProvider.getMinutes(value)
        }

    override val mentionedIssues by xdLink0_N(XdIssue::mentionedInWorkItems,
            onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    val mentionedUsers by xdLink0_N(XdUser, onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)
    val mentionedArticles by xdLink0_N(XdArticle::mentionedInWorkItems,
            onDelete = OnDeletePolicy.CLEAR, onTargetDelete = OnDeletePolicy.CLEAR)

    override fun constructor() {
        super.constructor()
        // Gives every item a default day taken from its creation time; a later assignment to date,
        // such as the one in new(), replaces it.
        date = created.toMidnightInUTC()
    }

    override fun beforeFlush() {
        super.beforeFlush()
        // A removed item is not handed to userFriendlyFail as the failing entity.
        val entity = if (isRemoved) null else this
        // Duration is checked only when it can have changed. A new item with 0 minutes fails,
        // while an existing item whose duration was not touched is not rechecked.
        if ((isNew || hasChanges(XdIssueWorkItem::duration)) && duration <= 0) {
            userFriendlyFail(localizer.localizedMsg("IssueWorkItem.Work_duration_can_t_be_empty"), entity)
        }
        if (!date.isDateStartInUTC()) {
            userFriendlyFail(localizer.localizedMsg("IssueWorkItem.incorrect_date") + date, entity)
        }
        // A null type is allowed. A set type must be among the work item types in the time
        // tracking settings of the issue's project, and it is checked only when the item is new or
        // its type changed.
        if ((isNew || hasChanges(XdIssueWorkItem::type)) && type != null &&
                !getTimeTrackingSettings(issue.project).workItemTypes.contains(type!!)) {
            userFriendlyFail(localizer.localizedMsg("IssueWorkItem.incorrect_work_type"), entity)
        }
    }

    @Deprecated("to be moved to public api location")
    @ApiMethod(scopes = [ApiScope.WORKFLOW], name = "delete")
    @ApiDoc("Permanently deletes the work item.")
    @ApiSince("2018.2.42312")
    fun remove() {
        delete()
    }
}
