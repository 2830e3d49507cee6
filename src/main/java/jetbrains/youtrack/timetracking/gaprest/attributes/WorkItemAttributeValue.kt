/*
 * Represents one value of a work item attribute over a REST API, backed by an
 * XdWorkItemAttributeValue whose fields are exposed through property delegates. updateFrom copies
 * the editable fields from a request entity and merges project attribute links according to the
 * user's update rights. delete either removes the entity at once or hands it to a deletion job,
 * and read access follows the parent prototype.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import jetbrains.charisma.executor.userJobTypeMapping
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistence.customfields.FieldColorDelegate
import jetbrains.charisma.persistence.customfields.FieldStyle
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.bidir_many_many
import jetbrains.youtrack.gaprest.db.helpers.parent_many
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import jetbrains.youtrack.timetracking.persistence.job.XdDeleteWorkAttributeValueJob

import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.util.getOldValue

@RestPublic
open class WorkItemAttributeValue : DatabaseEntity() {
    override val xdEntity: XdWorkItemAttributeValue by entityDelegate()
    var name: String? by string()
    var description: String? by string()
    var autoAttach: Boolean by boolean()
    var prototype: WorkItemAttributePrototype? by parent_many(WorkItemAttributePrototype::values)

    var attributes: Collection<WorkItemProjectAttribute> by bidir_many_many(WorkItemProjectAttribute::class.java, WorkItemProjectAttribute::values)
    var color: FieldStyle by delegate { FieldColorDelegate("colorIndex") }
    var ordinal: Int by integer()

    /**
     * True while the job type mapping reports any unfinished user job for the backing entity.
     */
    @RestInternal
    val hasRunningJobs: Boolean
        get() = userJobTypeMapping.getUnfinishedJobsForEntity(xdEntity).isNotEmpty()

    override fun updateFrom(that: Entity) {
        super.updateFrom(that)
        apply(that, WorkItemAttributeValue::autoAttach)
        apply(that, WorkItemAttributeValue::name)
        apply(that, WorkItemAttributeValue::description)
        apply(that, WorkItemAttributeValue::color, WorkItemAttributeValueSavedColor)
        // Attributes the user may not update are kept; the rest are taken from the request when their project is updatable
        applyCollection(that, WorkItemAttributeValueAttributesProperty) { value ->
            attributes.filter { !it.xdEntity.isAccessible(Operation.UPDATE, loggedInUser) } +
                    value.attributes.mapNotNull { pa ->
                        val entity = pa.find()
                        // Links whose project the user cannot update are dropped, so the request
                        // cannot add them. Example: current {A not updatable, B updatable} and
                        // request {C, whose project is updatable} give {A, C}, which removes B.
                        if (entity.xdEntity.timeTrackingSettings.project.isAccessible(Operation.UPDATE, loggedInUser)) entity else null
                    }
        }
    }

    override fun delete() {
        // getOldValue reads the prototype as it stood before this transaction's changes, so a
        // prototype detached earlier in the same transaction is still found.
        val oldPrototype = xdEntity.getOldValue(XdWorkItemAttributeValue::prototype)
        // With no prior prototype the entity is deleted directly; otherwise a job created with the
        // value and its old prototype handles the deletion.
        if (oldPrototype == null) {
            xdEntity.delete()
        } else {
            XdDeleteWorkAttributeValueJob.new {
                value = this@WorkItemAttributeValue.xdEntity
                this.prototype = oldPrototype
            }.onCreate()
        }
    }

    /**
     * Readability comes from the current prototype, not the old one used by delete.
     */
    override fun isAccessible(): Boolean =
        xdEntity.prototype.isAccessible(Operation.READ, loggedInUser)
}
