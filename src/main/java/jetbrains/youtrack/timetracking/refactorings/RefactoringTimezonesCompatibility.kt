/*
 * Runs a one-off migration that replaces timezone ids Joda-Time cannot resolve. It checks the
 * application default first, then each user profile that has a timezone. Replacements come from a
 * small fixed table, and invalid ids not in it become null.
 */
package jetbrains.youtrack.timetracking.refactorings

import jetbrains.charisma.persistent.xdApplicationMetaData
import jetbrains.youtrack.core.flush
import jetbrains.youtrack.persistent.XdUserProfile
import jetbrains.youtrack.refactoring.XdRefactoring
import jetbrains.youtrack.refactoring.processInBatches
import kotlinx.dnq.query.filter
import org.joda.time.DateTimeZone

class RefactoringTimezonesCompatibility : XdRefactoring() {
    override val name = "jetbrains.youtrack.timetracking.refactorings.RefactoringTimezonesCompatibility3"

    override fun apply() {
        val metaData = xdApplicationMetaData
        if (!isSuitableTimezone(metaData.defaultTimeZoneId)) {
            metaData.defaultTimeZoneId = getCorrectedTimezoneId(metaData.defaultTimeZoneId)
            // Commits the default-timezone change before the batched profile pass starts.
            flush()
        }

        XdUserProfile.filter(RefactoringTimezonesCompatibilityProfilesWithTimezone).processInBatches("processed %d user profiles") {
            if (!isSuitableTimezone(it.timezoneId)) {
                it.timezoneId = getCorrectedTimezoneId(it.timezoneId)
            }
        }
        markApplied()
    }

    /**
     * Null counts as suitable. Any exception from DateTimeZone.forID, such as one for an unknown
     * id, marks the id unsuitable.
     */
    private fun isSuitableTimezone(timezoneId: String?) = timezoneId == null || try {
        DateTimeZone.forID(timezoneId); true
    } catch (e: Exception) {
        false
    }


    /**
     * Ids missing from the table map to null, which clears the setting.
     */
    private fun getCorrectedTimezoneId(timezoneId: String?) =
        when (timezoneId) {
            "Asia/Riyadh87" -> "Asia/Riyadh"
            "Europe/Kiev" -> "Europe/Kyiv"
            else -> null
        }
}
