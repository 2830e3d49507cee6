/*
 * Builds a user's recent work items on demand. Request parameters set the time window and paging,
 * and the result holds the user's items whose issue the caller can read, wrapped for REST.
 */
package jetbrains.youtrack.timetracking.plugin

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.charisma.persistence.user.profile.UserActivity
import jetbrains.exodus.entitystore.Entity
import jetbrains.gap.resource.metadata.DelegateProvider
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.filters.gapRequest
import jetbrains.youtrack.persistent.XdUser
import jetbrains.youtrack.rest.RestParametersExtractor
import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.toXd
import webr.framework.controller.BaseApplication
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

@Deprecated("Scheduled for removal")
open class TimeTrackingUserActivity(@get:JsonIgnore val _user: Entity? = null) : DelegateProvider<TimeTrackingUserActivity>(),
        UserActivity, RestParametersExtractor {
    override val id: String = "timeTrackingActivity"

    val workItems: Iterable<IssueWorkItem> by readOnlyDelegate {
        // Current local date fields are reinterpreted as UTC, then truncated to midnight.
        val time = DateTime().withZoneRetainFields(DateTimeZone.UTC).withTimeAtStartOfDay()
        // Without $start or $end, the window runs from seven days before today's midnight to
        // today's midnight, widened by one millisecond on each side.
        val start = extractDateOrTimestamp(gapRequest, "\$start") ?: time.minusDays(7).millis - 1L
        val end = extractDateOrTimestamp(gapRequest, "\$end") ?: time.millis + 1L
        // Missing values mean 1000 items and no skip; a non-numeric value makes toInt throw.
        val top = +"\$top" ?: 1000
        val skip = +"\$skip" ?: 0

        // Filtering comes before drop and take, so skip=10 with top=5 yields the 11th to 15th
        // readable items.
        XdIssueWorkItem.find(_user!!.toXd<XdUser>(), start, end).asSequence()
                .filter { it.issue.isAccessible(Operation.READ) }
                .drop(skip)
                .take(top)
                .map { XodusDatabase.wrap(IssueWorkItem::class.java, it.entity) }
                .toList()
    }

    // Reads the named request parameter as an integer, or null if it is absent
    private operator fun String.unaryPlus(): Int? = BaseApplication.getRequest().getParameter(this)?.toInt()


}
