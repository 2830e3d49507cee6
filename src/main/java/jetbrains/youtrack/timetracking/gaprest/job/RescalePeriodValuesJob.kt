/*
 * Defines a user job that rescales period values from an old minutes-per-day figure to an updated
 * one. updateFrom copies both figures from an incoming entity after the inherited fields, and only
 * admins may run it.
 */
package jetbrains.youtrack.timetracking.gaprest.job

import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.integer
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.timetracking.persistence.job.XdRescalePeriodValuesJob

open class RescalePeriodValuesJob : UserJob() {
    override val xdEntity: XdRescalePeriodValuesJob by entityDelegate()

    var oldMinutesADay: Int by integer()
    var updatedMinutesADay: Int by integer()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Copies the new value first and then the old one; each apply reads one property from
        // that.
        apply(that, RescalePeriodValuesJob::updatedMinutesADay)
        apply(that, RescalePeriodValuesJob::oldMinutesADay)
    }

    override fun isOperationPermitted(): Boolean {
        // Requires the logged-in user to hold the application-wide ADMIN_UPDATE_APP permission,
        // whatever the project.
        return security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
    }
}
