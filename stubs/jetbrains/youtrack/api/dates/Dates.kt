// Stand-in for YouTrack's date helpers: dates kept as UTC midnights, and the date formats.
package jetbrains.youtrack.api.dates

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter

/** The midnight in UTC of the day that this instant falls on in [zone]. */
fun Long.getSameDateStartInUTC(zone: DateTimeZone): Long =
    LocalDate(this, zone).toDateTimeAtStartOfDay(DateTimeZone.UTC).millis

fun Long.isDateStartInUTC(): Boolean = DateTime(this, DateTimeZone.UTC).millisOfDay == 0

object dateFormats {
    // A day without its year, e.g. "12 Mar".
    val dateNoYear: DateTimeFormatter = DateTimeFormat.forPattern("d MMM")
    // A day with its year, e.g. "12 Mar 2026".
    val humanDate: DateTimeFormatter = DateTimeFormat.forPattern("d MMM yyyy")
}
