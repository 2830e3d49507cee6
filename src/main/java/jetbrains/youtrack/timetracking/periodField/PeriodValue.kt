/*
 * Wraps a Joda Period as a REST entity that exposes it both as work minutes and as formatted text.
 * When built without a period, it rebuilds one from whichever of minutes and presentation were
 * supplied, and rejects the request when both are given and disagree. The id is the string form of
 * that resolved period.
 */
package jetbrains.youtrack.timetracking.periodField

import com.fasterxml.jackson.annotation.JsonIgnore

import jetbrains.gap.resource.Entity
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.gaprest.exception.LocalizedBadRequestException
import jetbrains.youtrack.timetracking.periodValueService
import jetbrains.youtrack.timetracking.workTimeSettings

import org.joda.time.Period

@RestPublic
open class PeriodValue(private val _period: Period? = null) : Entity() {

    override val id: String get() = period.toString()

    open val minutes: Int get() = workTimeSettings.getMinutes(_period!!)

    open val presentation: String get() = periodValueService.format(_period)

    @get:JsonIgnore
    val period: Period?
        get() {
            if (_period != null) return _period

            var result: Period? = null
            // Minutes take priority. A non-empty presentation must then parse to exactly the same
            // Period or a bad request is thrown. When only a presentation is provided, its parsed
            // value is used.
            if (provides(PeriodValue::minutes)) result = workTimeSettings.getPeriod(minutes)
            if (provides(PeriodValue::presentation) && presentation.isNotEmpty()) {
                if (result != null) {
                    if (result != jetbrains.youtrack.api.timeTracking.timeTrackingProvider.parse(presentation)) {
                        throw LocalizedBadRequestException("PeriodIssueCustomField.conflict_in_period_value")
                    }
                } else {
                    result = jetbrains.youtrack.api.timeTracking.timeTrackingProvider.parse(presentation)
                }
            }
            return result
        }

    override fun isAccessible(): Boolean =
        true
}
