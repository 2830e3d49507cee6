/*
 * Renders an estimation period. At FULL detail, for an issue whose project has a spent-time field,
 * it draws a progress icon and a localized tooltip of time left or overdue. That happens only if
 * there is no logged-in user or the user may read that field; every other case falls back to the
 * plain period rendering.
 */
package jetbrains.youtrack.timetracking.periodField

import jetbrains.youtrack.api.customfields.DetalizationLevel
import jetbrains.youtrack.core.l10n.localizer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.timetracking.periodFieldType
import jetbrains.youtrack.timetracking.workTimeSettings
import jetbrains.youtrack.timetracking.persistence.timeTrackingSettings
import org.apache.commons.lang3.StringEscapeUtils
import org.joda.time.Period

class EstimationFieldValueRenderer : PeriodFieldValueRenderer {
    /**
     * This constructor enables the spent-time progress view, which needs an issue.
     */
    public constructor(issue: XdIssue, nullValueText: String) : super(nullValueText) {
        this.issue = issue
    }

    public constructor(nullValueText: String) : super(nullValueText) {
        issue = null
    }

    private val issue: XdIssue?

    override fun renderSingleValue(value: Any, detalizationLevel: DetalizationLevel): String {
        // Only Period values are supported; anything else throws.
        if (value !is Period)
            throw IllegalArgumentException("Value of type " + value.javaClass + " is not supported")
        val settings = workTimeSettings
        if (detalizationLevel === DetalizationLevel.FULL && issue != null) {
            val timeSpent = issue.project.timeTrackingSettings.spentTime
            if (timeSpent != null) {
                // With no logged-in user, the read check is skipped.
                if (loggedInUserOrNull == null || timeSpent.isAccessible(Operation.READ)) {
                    return renderEstimationWithSpentTime(settings.getMinutes(value), periodFieldType.getValueInMinutes(issue, timeSpent.prototype))
                }
            }
        }
        return super.renderSingleValue(value, detalizationLevel)
    }

    private fun renderEstimationWithSpentTime(estimatedMinutes: Int?, spentMinutes: Int?): String {
        if (estimatedMinutes == null)
            return nullValue
        // A missing spent value counts as zero minutes.
        val spent: Int = spentMinutes ?: 0
        if (estimatedMinutes >= spent) {
            val timeLeft = estimatedMinutes - spent
            // The sprite is shifted in 16-pixel steps, one step per sixteenth spent. Estimate 480
            // with spent 120 gives 4 steps, so -64, and the style becomes -63px. A zero estimate,
            // or spent equal to the estimate, gives -256.
            val offset = if (estimatedMinutes == 0) -(16 * 16) else -(Math.round((spent.toFloat()) / estimatedMinutes * 16) * 16)
            val timeStr = workTimeSettings.format(estimatedMinutes)
            val title = localizer.localizedMsg("EstimationFieldValueRenderer.{time}_left_out_of_{1}", workTimeSettings.format(timeLeft), timeStr)
            // Both the tooltip and the time text are HTML-escaped before being placed in the
            // markup.
            return "<span title=\"" + StringEscapeUtils.escapeHtml4(title) + "\" class=\"ttrack-progress-ico\" style=\"background-position: 0 " + (offset + 1) + "px\"></span>" + StringEscapeUtils.escapeHtml4(timeStr)
        } else {
            // This is the overdue branch, which draws no progress offset. Estimate 60 with spent
            // 90 shows 30 minutes overdue out of 60.
            val timeStr = workTimeSettings.format(estimatedMinutes)
            val title = localizer.localizedMsg("EstimationFieldValueRenderer.{time}_overdue_out_of_{1}", workTimeSettings.format(spent - estimatedMinutes), timeStr)
            return "<span title=\"" + StringEscapeUtils.escapeHtml4(title) + "\" class=\"ttrack-progress-ico ttrack-progress-ico-overdue\"></span>" + StringEscapeUtils.escapeHtml4(timeStr)
        }
    }
}
