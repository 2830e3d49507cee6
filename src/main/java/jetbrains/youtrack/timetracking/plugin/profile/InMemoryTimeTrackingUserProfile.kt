/*
 * Serves the guest user with a profile that keeps no state: every getter returns a fixed default
 * and every setter drops its value, so nothing set for the guest is ever stored.
 */
package jetbrains.youtrack.timetracking.plugin.profile

import jetbrains.charisma.service.userService
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import jetbrains.youtrack.timetracking.persistence.XdPeriodFieldFormat

object InMemoryTimeTrackingUserProfile : TimeTrackingUserProfile {
    override val user: XdUser
        get() = userService.guest

    // Not persisted: always the full format, assignments are ignored
    override var periodFormat: XdPeriodFieldFormat
        get() = XdPeriodFieldFormat.FULL
        set(_) {}

    override var ownTimesheets: Boolean
        get() = false
        set(_) {}

    /**
     * Always null, so the guest never has a previous work item.
     */
    override var lastCreatedWorkItem: XdIssueWorkItem?
        get() = null
        set(_) {}
}
