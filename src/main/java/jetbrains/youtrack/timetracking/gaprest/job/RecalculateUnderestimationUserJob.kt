/*
 * Defines a user job that recalculates underestimation for one project. updateFrom copies the
 * inherited job fields and then the project link from an incoming entity. The permission check
 * runs against the stored job entity.
 */
package jetbrains.youtrack.timetracking.gaprest.job

import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.timetracking.persistence.job.XdRecalculateUnderestimationUserJob

open class RecalculateUnderestimationUserJob : UserJob() {

    override val xdEntity: XdRecalculateUnderestimationUserJob by entityDelegate()

    /**
     * Project link set from REST data through the directed delegate; it can be null.
     */
    var project: Project? by directed(Project::class.java)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        applyLink(that, RecalculateUnderestimationUserJob::project)
    }

    override fun isOperationPermitted(): Boolean {
        // Reads the project from the stored xdEntity, not from the project property above, and
        // permits the job only if the caller may UPDATE that project.
        return xdEntity.project.isAccessible(Operation.UPDATE)
    }
}
