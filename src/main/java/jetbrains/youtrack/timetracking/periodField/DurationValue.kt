/*
 * A REST-visible duration in minutes. When built with minutes, its id, period and presentation all
 * derive from that number. When built without minutes, getTargetMinutes works out the value from
 * whichever of minutes and presentation the entity provides, and rejects values that disagree.
 */
package jetbrains.youtrack.timetracking.periodField

import com.fasterxml.jackson.annotation.JsonIgnore
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.api.timeTracking.timeTrackingProvider
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.timetracking.periodValueService
import jetbrains.youtrack.timetracking.toTimePeriod
import jetbrains.youtrack.timetracking.persistence.toMinutes
import org.joda.time.Period

@RestPublic
open class DurationValue(private val _minutes: Int? = null, private val period : Period? = _minutes?.toTimePeriod()) : Entity() {
    /**
     * Without minutes the id is an empty string.
     */
    override val id: String get() = _minutes?.toString() ?: ""
    /**
     * This throws when _minutes is null, unless a subclass overrides it.
     */
    open fun getMinutes(): Int = _minutes!!
    open fun getPresentation(): String = periodValueService.fullFormat(period)
    @JsonIgnore
    fun getTargetMinutes(): Int? {
        // A value passed to the constructor wins outright, and the provided fields are not
        // checked.
        if (_minutes != null)
            return _minutes
        var result: Int? = null
        if (provides(PeriodValue::minutes))
            result = getMinutes()
        // An empty presentation is ignored. When both fields are present, they must agree: minutes
        // 90 with a presentation that parses to 120 throws a conflict error.
        if (provides(PeriodValue::presentation) && !getPresentation().isEmpty()) {
            if (result != null) {
                val minutes = timeTrackingProvider.parse(getPresentation()).toMinutes()
                if (result != minutes)
                    throw LocalizedBadRequestException("PeriodIssueCustomField.conflict_in_period_value")
            } else {
                result = timeTrackingProvider.parse(getPresentation()).toMinutes()
            }
        }
        return result
    }

    override fun isAccessible(): Boolean {
        return true
    }
}
