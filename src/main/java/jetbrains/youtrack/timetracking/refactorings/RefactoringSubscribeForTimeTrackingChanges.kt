/*
 * A one-time migration that first checks whether any project has time tracking enabled and, only
 * if so, loads every watch rule with a nonzero mask and processes them in logged batches. Rules
 * that notify on issue updates gain the time tracking flag, and a counter records how many were
 * changed for the final log line.
 */
package jetbrains.youtrack.timetracking.refactorings

import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.core.watchFolder.RuleType
import jetbrains.youtrack.persistent.XdWatchRule
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import jetbrains.youtrack.timetracking.persistence.getTimeTrackingSettings
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.filter
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.ne
import kotlinx.dnq.query.toList
import mu.KLogging

/**
 * Enables time tracking notifications in every non-empty watch rule that notifies on issue updates,
 * provided time tracking is enabled in at least one project.
 */
class RefactoringSubscribeForTimeTrackingChanges : XdRefactoring() {
    override fun apply() {
        // One enabled project is enough for the whole migration to run, and it then applies to all
        // watch rules.
        val isTimeTrackingEnabled = XdProject.filter { project -> project.getTimeTrackingSettings().enabled eq true }.isNotEmpty
        if (isTimeTrackingEnabled) {
            var counter = 0
            XdWatchRule.filter { it.mask ne 0 }.toList().processInBatches("Processed %d non-empty watch rules") { watchRule ->
                if (watchRule[RuleType.NOTIFY_ON_ISSUE_UPDATE]) {
                    watchRule[RuleType.NOTIFY_ON_TIME_TRACKING] = true
                    // Counts every rule with the issue-update flag, including rules that already
                    // had the time tracking flag set.
                    counter++
                }
            }
            logger.info { "Enabled time tracking subscription in $counter watch rules" }
        } else {
            logger.info { "Enabled time tracking subscription in 0 watch rules, since time tracking is disabled in all projects" }
        }
        // Called in both branches, so the migration is marked applied even when no project has
        // time tracking enabled.
        markApplied();
    }

    companion object : KLogging()
}
