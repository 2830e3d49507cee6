// Stand-in for YouTrack's search-query dates: a period of time a date value stands for (a day, a range), matched by
// the dates within it.
package jetbrains.charisma.parser.date

import java.util.TimeZone

interface DatePeriod {
    fun getFrom(): Long

    // The last millisecond of the period.
    fun getTo(): Long

    fun matches(date: Long): Boolean = date in getFrom()..getTo()
}

abstract class AbstractDatePeriod : DatePeriod {
    // The text a query names the period by.
    abstract fun getName(zone: TimeZone): String

    abstract fun getDescription(): String
}

/** The period from [from] to [to], named by [name]. */
class FixedDatePeriod(private val from: Long, private val to: Long, private val name: String) : AbstractDatePeriod() {
    override fun getFrom() = from
    override fun getTo() = to
    override fun getName(zone: TimeZone) = name
    override fun getDescription() = name
}
