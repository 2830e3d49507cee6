/*
 * Reads a named parameter of the current gap REST request and turns it into epoch milliseconds.
 * The parameter may be a yyyy-MM-dd date or a plain digit string, and any other value causes a
 * localized bad-request error.
 */
package jetbrains.youtrack.timetracking.plugin

import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.gaprest.filters.gapRequest

import org.joda.time.DateTimeZone
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

interface ISODateRestSupport {
    fun String.requestParamToDate(): Long? {
        gapRequest?.getParameter(this)?.let { param ->
            val timestamp: Long =
                    when {
                        // The fields are kept while the zone is switched to UTC, so the result is
                        // midnight UTC of that calendar day.
                        param.matches(isoDateRegexp) -> formatter.parseDateTime(param).withZoneRetainFields(DateTimeZone.UTC).millis
                        param.matches(longRegexp) -> param.toLong()
                        else -> throw LocalizedBadRequestException("UserActivity.incorrect_timestamp", this)
                    }
            return timestamp
        }
        // The result is null when there is no current request or the parameter is absent.
        // matches() must cover the whole string, so partial matches are rejected.
        return null
    }

    companion object {
        private val isoDateRegexp = "\\d{4}-\\d{2}-\\d{2}".toRegex()
        private val longRegexp = "\\d+".toRegex()
        private val formatter: DateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd")
    }
}
