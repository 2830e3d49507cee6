// Stand-in for YouTrack's application metadata (locale, time zone, first day of week) and the subtask link type.
package jetbrains.charisma.persistent

import org.joda.time.DateTimeZone
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

class XdApplicationMetaData {
    var locale: Locale = Locale.ENGLISH
    var timezone: DateTimeZone = DateTimeZone.UTC
    var defaultTimeZoneId: String?
        get() = timezone.id
        set(value) {
            timezone = DateTimeZone.forID(value)
        }
    /** 1 = Monday, 0 = Sunday. */
    var defaultFirstDayOfWeek: Int = 1
    private val customFieldNumber = AtomicInteger()

    fun getCustomFieldNumber() = customFieldNumber.incrementAndGet()
}

val xdApplicationMetaData = XdApplicationMetaData()

/** An issue link type: the database names of its outward and inward ends. */
class IssueLinkType(val outward: String, val inward: String)

class IssueLinkTypeAux {
    val subtask: IssueLinkType? = IssueLinkType("subtasks", "parent")
}

val issueLinkTypeAux = IssueLinkTypeAux()
