// Stand-in for YouTrack's readers of REST request parameters: dates, timestamps, sort order, users and groups.
package jetbrains.youtrack.rest

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.core.persistent.user.XdUserGroup
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.firstOrNull
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import javax.servlet.http.HttpServletRequest
import javax.ws.rs.BadRequestException

interface TimeRestParamExtractable {
    /** A date `yyyy-MM-dd` as the timestamp of its start in UTC (the day a work item is dated with); null for none. */
    fun extractDate(value: String?): Long? = value?.let {
        try {
            LocalDate.parse(it).toDateTimeAtStartOfDay(DateTimeZone.UTC).millis
        } catch (e: IllegalArgumentException) {
            throw BadRequestException("Can't parse date '$it', expected yyyy-MM-dd")
        }
    }

    fun HttpServletRequest.extractDate(name: String): Long? = extractDate(value = getParameter(name))
}

interface RestParametersExtractor {
    /** The parameter [name] of [request], a date `yyyy-MM-dd` (its start in UTC) or a timestamp; null if it is absent. */
    fun extractDateOrTimestamp(request: HttpServletRequest?, name: String): Long? = request?.getParameter(name)?.let {
        it.toLongOrNull() ?: try {
            LocalDate.parse(it).toDateTimeAtStartOfDay(DateTimeZone.UTC).millis
        } catch (e: IllegalArgumentException) {
            throw BadRequestException("Can't parse '$it' of $name, expected yyyy-MM-dd or a timestamp")
        }
    }

    fun HttpServletRequest.extractTimestamp(name: String): Long? = getParameter(name)?.let {
        it.toLongOrNull() ?: throw BadRequestException("Can't parse timestamp '$it' of $name")
    }

    /** True (ascending) unless the parameter says `desc`. */
    fun HttpServletRequest.extractSortingType(name: String): Boolean = when (getParameter(name)?.lowercase()) {
        null, "asc" -> true
        "desc" -> false
        else -> throw BadRequestException("Sort order is asc or desc, not '${getParameter(name)}'")
    }

    /** The users named by login or id in the parameter's values; null if it is absent. */
    fun HttpServletRequest.extractUsers(name: String): List<XdUser>? = getParameterValues(name)?.map {
        XdUser.findUser(it) ?: XdUser.findById(it) ?: throw BadRequestException("Can't find user '$it'")
    }

    /** The groups named by name or id in the parameter's values; null if it is absent. */
    fun HttpServletRequest.extractUserGroups(name: String): List<XdUserGroup>? = getParameterValues(name)?.map { group ->
        XdUserGroup.filter { it.name eq group }.firstOrNull() ?: XdUserGroup.findById(group) ?: throw BadRequestException("Can't find group '$group'")
    }
}
