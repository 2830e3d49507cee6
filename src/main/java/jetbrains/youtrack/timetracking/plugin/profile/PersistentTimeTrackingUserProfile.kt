/*
 * Wraps a user's stored profile: each property reads or writes the matching field on user.profile
 * directly, with no cache, so every change lands on the persisted profile entity at once.
 */
package jetbrains.youtrack.timetracking.plugin.profile

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.persistent.profile
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdPeriodFieldFormat
import jetbrains.youtrack.timetracking.persistence.lastCreatedWorkItem
import jetbrains.youtrack.timetracking.persistence.ownTimesheets
import jetbrains.youtrack.timetracking.persistence.periodFieldFormat

class PersistentTimeTrackingUserProfile(override val user: XdUser) : TimeTrackingUserProfile {

    override var periodFormat: XdPeriodFieldFormat
        get() = user.profile.periodFieldFormat ?: XdPeriodFieldFormat.FULL
        set(value) {
            // FULL is stored as null, and the getter turns null back into FULL, so only formats
            // other than the default take space. For example, setting FULL clears the field, and
            // the next read still returns FULL.
            user.profile.periodFieldFormat = value.takeIf { it != XdPeriodFieldFormat.FULL }
        }

    override var lastCreatedWorkItem: XdIssueWorkItem?
        get() = user.profile.lastCreatedWorkItem
        set(value) {
            user.profile.lastCreatedWorkItem = value
        }

    override var ownTimesheets: Boolean
        get() = user.profile.ownTimesheets
        set(value) {
            user.profile.ownTimesheets = value
        }
}
