/*
 * Defines a stored user job that removes one work-item attribute from a project. onCreate requires
 * projectAttribute and fills any unset project or prototype from it. The job run then clears that
 * prototype's value on the project's work items in batches and deletes the project attribute.
 * Deleting the project or the prototype deletes the job too.
 */
package jetbrains.youtrack.timetracking.persistence.job

import jetbrains.charisma.executor.SilentTransactionalUserActionJob
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.query.LinkNotNull
import jetbrains.youtrack.api.executor.PersistentUserActionJob
import jetbrains.youtrack.api.executor.XdUserJob
import jetbrains.youtrack.core.LogicException
import jetbrains.youtrack.core.TransientStoreContainer
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.issue.XdProject
import jetbrains.youtrack.refactoring.processInBatchesReducingSequence
import jetbrains.youtrack.timetracking.persistence.XdBaseWorkItem
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemProjectAttribute
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.query.and
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.matches
import kotlinx.dnq.query.query
import kotlinx.dnq.util.getSafe
import kotlinx.dnq.xdLink0_1
import kotlinx.dnq.xdLink1

/**
 * Job for deleting project work attribute
 */
open class XdDeleteProjectWorkAttributeJob(entity: Entity) : XdUserJob(entity) {
    companion object : XdNaturalEntityType<XdDeleteProjectWorkAttributeJob>("DeleteProjectWorkAttributeJob", TransientStoreContainer) {
        /**
         * doInit runs before the caller's init, so any value the caller sets replaces one that
         * doInit set.
         */
        override fun new(init: XdDeleteProjectWorkAttributeJob.() -> Unit): XdDeleteProjectWorkAttributeJob {
            return super.new {
                XdUserJob.doInit(this)
                init()
            }
        }
    }

    /**
     * CLEAR makes this null once its target is deleted, and the run then skips the final delete.
     */
    var projectAttribute: XdWorkItemProjectAttribute? by xdLink0_1(XdWorkItemProjectAttribute, onTargetDelete = OnDeletePolicy.CLEAR)

    var project: XdProject by xdLink1(XdProject, onTargetDelete = OnDeletePolicy.CASCADE)

    var prototype: XdWorkItemAttributePrototype by xdLink1(XdWorkItemAttributePrototype, onTargetDelete = OnDeletePolicy.CASCADE)

    override fun onCreate() {
        val projectSettings = projectAttribute
        if (projectSettings == null) {
            throw LogicException("Field is required")
        }

        // required links may still be unset here, so read them without failing
        if (getSafe(XdDeleteProjectWorkAttributeJob::project) == null) {
            this.project = projectSettings.timeTrackingSettings.project
        }
        if (getSafe(XdDeleteProjectWorkAttributeJob::prototype) == null) {
            this.prototype = projectSettings.prototype
        }
        super.onCreate()
    }


    override val job: PersistentUserActionJob<*>? get() {
        // The query keeps work items whose issue belongs to project and whose link named by the
        // prototype's id is set.
        return SilentTransactionalUserActionJob<XdDeleteProjectWorkAttributeJob>(this) { job ->
            val baseWorkItemQuery = XdBaseWorkItem.query((XdBaseWorkItem::issue matches (XdIssue::project eq project)) and
                    LinkNotNull(prototype.id))

            // Each item in each batch gets the prototype's value set to null.
            baseWorkItemQuery.processInBatchesReducingSequence { (prototype.setValue(it, null)) }
            projectAttribute?.delete()

        }
    }

    /**
     * Reads both prototype and project, so it needs both links set, as onCreate ensures.
     */
    override fun generateName(): String {
        return "Remove work attribute " + prototype.name + " from project " + project.name
    }

}
