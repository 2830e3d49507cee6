/*
 * A user job that deletes a project-level work item attribute, backed by a persisted job entity.
 * Links to the project attribute, the project and the prototype are exposed as directed
 * properties. updateFrom copies the base fields and then only the project attribute link. The
 * permission check reads the persisted entity rather than these properties.
 */
package jetbrains.youtrack.timetracking.gaprest.job

import jetbrains.charisma.executor.UserJob
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Project
import jetbrains.gap.resource.Entity
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributePrototype
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemProjectAttribute
import jetbrains.youtrack.timetracking.persistence.job.XdDeleteProjectWorkAttributeJob

open class DeleteProjectWorkAttributeJob : UserJob() {
    override val xdEntity: XdDeleteProjectWorkAttributeJob by entityDelegate()

    var projectAttribute: WorkItemProjectAttribute? by directed(WorkItemProjectAttribute::class.java)
    var project: Project? by directed(Project::class.java)
    var prototype: WorkItemAttributePrototype? by directed(WorkItemAttributePrototype::class.java)

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        // Only projectAttribute is applied here, so project and prototype are not copied from the
        // incoming entity.
        this.applyLink(that, DeleteProjectWorkAttributeJob::projectAttribute)
    }

    override fun isOperationPermitted(): Boolean {
        // The job is refused when the stored job has no project attribute. Otherwise the logged-in
        // user needs UPDATE access to that attribute.
        return xdEntity.projectAttribute?.let { isAccessible(it, Operation.UPDATE, loggedInUser) } ?: false
    }
}
