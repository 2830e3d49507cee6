/*
 * Exposes a persisted spent-time recalculation job as a REST entity linked to a project and a
 * custom field. Updates apply the base properties first, then the project and field links, and
 * permission requires UPDATE access to the stored project.
 */
package jetbrains.youtrack.timetracking.gaprest.job

import jetbrains.charisma.customfields.rest.CustomField
import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.timetracking.persistence.job.XdRecalculateSpentTimeJob

class RecalculateSpentTimeJob: UserJob() {
    override val xdEntity: XdRecalculateSpentTimeJob by entityDelegate()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        applyLink(that, RecalculateSpentTimeJob::project)
        applyLink(that, RecalculateSpentTimeJob::field)
    }

    override fun isOperationPermitted(): Boolean {
        // A job with no project is never permitted, so the null case returns false before any
        // access check runs.
        val project = xdEntity.project ?: return false
        return isAccessible(project, Operation.UPDATE)
    }

    var project by directed<Project?>()
    var field by directed<CustomField?>()
}
