/*
 * Defines the per-user time-tracking settings; each implementation decides whether assignments to
 * the mutable properties are persisted or silently ignored.
 */
package jetbrains.youtrack.timetracking.plugin.profile

import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdPeriodFieldFormat

interface TimeTrackingUserProfile {
    val user: XdUser

    var periodFormat: XdPeriodFieldFormat

    var ownTimesheets: Boolean

    var lastCreatedWorkItem: XdIssueWorkItem?
}
