package jetbrains.youtrack.timetracking.persistence

import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.filter
import kotlinx.dnq.xdIntProp

/**
 * The escaped dollars make the stored name the literal $$underestimation$$.
 */
const val UNDERESTIMATION_DBNAME = "\$\$underestimation\$\$"

var XdIssue.underestimation by xdIntProp(UNDERESTIMATION_DBNAME)

/**
 * Stores the estimate minus the spent time (in minutes); zero when time tracking
 * is not set up or the issue has no estimate.
 */
fun XdIssue.calculateUnderEstimation() {
    this.underestimation = if (!project.timeTrackingSettings.setupComplete) {
        0
    } else {
        // Example: an estimate of 120 with 150 spent stores -30. Missing spent time counts as 0.
        val estimateInMinutes = estimateInMinutes
        if (estimateInMinutes == null)
            0
        else
            estimateInMinutes - (spentTimeInMinutes ?: 0)
    }
}

fun XdProject.calculateUnderEstimation() {
    // Only issues with work items are recalculated, and the others keep their stored value.
    issues.filter { isNotEmpty(it._workItems) }
            .processInBatches("Calculating underestimation in project $name %d issues processed") { it.calculateUnderEstimation() }
}
