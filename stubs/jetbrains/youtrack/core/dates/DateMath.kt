// Stand-in for YouTrack's date arithmetic: moving a time between time zones.
package jetbrains.youtrack.core.dates

import org.joda.time.DateTimeZone

object DateMath {
    /** The instant that shows in [to] the same wall-clock time that [time] shows in [from]. */
    fun shiftTimeToZone(time: Long, from: DateTimeZone, to: DateTimeZone): Long =
        to.convertLocalToUTC(from.convertUTCToLocal(time), false)
}
