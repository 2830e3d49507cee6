/*
 * Exposes a project's work item attribute over REST, backed by an XdWorkItemProjectAttribute and
 * linked to its time tracking settings and its prototype. Reads of values, name and job status go
 * straight to the stored entity. Reads and updates are allowed according to the logged-in user's
 * permission on that entity. Deletion goes through a job. Updates copy ordinal and links from an
 * incoming entity, then either replace the values or seed them from the prototype.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import jetbrains.charisma.executor.userJobTypeMapping
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.integer
import jetbrains.gap.resource.metadata.readOnlyDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.LinkDatabaseEntitiesManyToMany
import jetbrains.youtrack.gaprest.db.helpers.bidir_collection
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.timetracking.gaprest.ProjectTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemProjectAttribute
import jetbrains.youtrack.timetracking.persistence.job.XdDeleteProjectWorkAttributeJob
import kotlinx.dnq.query.addAll
import kotlinx.dnq.query.isNotEmpty
import kotlinx.dnq.query.sortedBy
import jetbrains.exodus.entitystore.Entity as XodusEntity

@RestPublic
open class WorkItemProjectAttribute : DatabaseEntity() {

    override val xdEntity: XdWorkItemProjectAttribute by entityDelegate()

    var timeTrackingSettings: ProjectTimeTrackingSettings? by directed(ProjectTimeTrackingSettings::class.java)

    var prototype: WorkItemAttributePrototype? by directed(WorkItemAttributePrototype::class.java)

    var values: Collection<WorkItemAttributeValue> by delegate {
        bidir_collection(WorkItemAttributeValue::class.java, "attributes") { source: WorkItemProjectAttribute, directName: String, oppositeName: String, type: Class<out WorkItemAttributeValue>? ->
            object : LinkDatabaseEntitiesManyToMany<WorkItemProjectAttribute, WorkItemAttributeValue>(source, directName, oppositeName, type) {
                // Lists values by their ordinal rather than in storage order.
                override val iterable: Iterable<XodusEntity>
                    get() = this@WorkItemProjectAttribute.xdEntity.values.sortedBy(XdWorkItemAttributeValue::ordinal).entityIterable
            }
        }
    }

    /**
     * Always taken from the prototype; a null prototype makes reading name throw.
     */
    open val name: String? by readOnlyDelegate {
        prototype!!.name
    }

    var ordinal: Int by integer()

    @RestInternal
    val hasRunningJobs: Boolean
        get() {
            // True when an unfinished job targets this attribute or its prototype; either one is
            // enough.
            return userJobTypeMapping.getUnfinishedJobsForEntity(xdEntity).isNotEmpty() ||
                userJobTypeMapping.getUnfinishedJobsForEntity(xdEntity.prototype).isNotEmpty()
        }

    override fun isAccessible(): Boolean =
        isAccessible(xdEntity, Operation.READ, loggedInUser)

    override fun canUpdate(): Boolean {
        return isAccessible(xdEntity, Operation.UPDATE, loggedInUser)
    }

    /**
     * Nothing is removed here: a deletion job is created for this attribute and started through
     * onCreate.
     */
    override fun delete() {
        XdDeleteProjectWorkAttributeJob.new {
            projectAttribute = xdEntity
        }.onCreate()
    }

    /**
     * The prototype link is applied before the values are handled, so the fallback below reads the
     * prototype that was just set.
     */
    override fun updateFrom(that: Entity) {
        apply(that, WorkItemProjectAttribute::ordinal)
        applyLink(that, WorkItemProjectAttribute::prototype)
        applyLink(that, WorkItemProjectAttribute::timeTrackingSettings)

        if (that.provides(WorkItemProjectAttribute::values)) {
            // Each incoming value is resolved with find() to an existing entity, and that set
            // replaces the collection.
            applyCollection(that, WorkItemProjectAttribute::values) { attr ->
                attr.values.map { it.find() }
            }
        } else if (xdEntity.isNew) {
            // A new attribute sent without values gets every value of its prototype.
            xdEntity.values.addAll(xdEntity.prototype.values)
        }
    }
}
