package jetbrains.youtrack.timetracking.refactorings

import jetbrains.youtrack.persistent.XdUserProfile
import kotlinx.dnq.query.FilteringContext
import kotlinx.dnq.query.XdSearchingNode

/**
 * The user profiles that name a time zone: those whose time zone the timezones migration checks.
 */
internal object RefactoringTimezonesCompatibilityProfilesWithTimezone : (FilteringContext, XdUserProfile) -> XdSearchingNode {
    /**
     * Keeps the profiles with a non-null timezoneId; profiles with no zone are left out.
     */
    override fun invoke(context: FilteringContext, profile: XdUserProfile): XdSearchingNode = with(context) { profile.timezoneId ne null }
}
