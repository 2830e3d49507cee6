/*
 * Exposes a work item attribute prototype as a REST entity backed by an
 * XdWorkItemAttributePrototype, with a name, per-project instances and an ordered list of values.
 * updateFrom merges an incoming partial entity into the stored one. Each collection is synced only
 * when the request provides it: items carrying an id count as existing, and items without an id
 * are created. Read and update rights are checked against the stored entity for the logged-in
 * user.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import java.util.HashMap
import java.util.HashSet
import javax.ws.rs.ForbiddenException
import jetbrains.charisma.executor.userJobTypeMapping
import jetbrains.charisma.main.entityDelegate
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.metadata.delegate
import jetbrains.gap.resource.metadata.string
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Operation
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.bidir_many
import jetbrains.youtrack.gaprest.db.helpers.child_collection
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.gaprest.db.util.save
import jetbrains.youtrack.gaprest.db.util.saveChild
import jetbrains.youtrack.timetracking.gaprest.ProjectTimeTrackingSettings
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributePrototype
import jetbrains.youtrack.timetracking.persistence.job.XdDeleteWorkAttributePrototypeJob
import kotlinx.dnq.query.isNotEmpty

@RestPublic
open class WorkItemAttributePrototype : DatabaseEntity() {

    override val xdEntity : XdWorkItemAttributePrototype by entityDelegate()
    var name: String? by string()
    var instances: MutableCollection<WorkItemProjectAttribute> by bidir_many(WorkItemProjectAttribute::class.java, WorkItemProjectAttribute::prototype)
    /**
     * Values are children linked to this prototype through their "prototype" field, and they are
     * exposed through WorkItemAttributePrototypeResourceFactory.
     */
    var values: MutableCollection<WorkItemAttributeValue> by delegate {
        child_collection(WorkItemAttributeValue::class.java, "prototype", WorkItemAttributePrototypeSortedValues(this))
    }.resource(WorkItemAttributePrototypeResourceFactory)

    @RestInternal
    val hasRunningJobs: Boolean
        get() {
            // Computed on each read from the unfinished jobs mapped to the stored entity, and
            // never stored.
            return userJobTypeMapping.getUnfinishedJobsForEntity(xdEntity).isNotEmpty
        }

    override fun updateFrom(that: Entity) {
        val newPrototype = that as WorkItemAttributePrototype
        apply(that, WorkItemAttributePrototype::name)
        // Request instances that carry an id are kept, stored instances whose id is absent are
        // removed, and instances without an id are created.
        if (newPrototype.provides(WorkItemAttributePrototype::instances)) {
            val oldIds = HashSet<String>()
            val instancesToAdd = mutableListOf<WorkItemProjectAttribute>()
            newPrototype.instances.forEach {
                if (it.provides(WorkItemProjectAttribute::id)) {
                    oldIds.add(it.id)
                } else {
                    instancesToAdd.add(it)
                }
            }
            instances.forEach {
                // A stored instance missing from the request is deleted only if the user may
                // update its project; otherwise it stays attached without an error.
                if (!oldIds.contains(it.id) && it.xdEntity.timeTrackingSettings.project.isAccessible(Operation.UPDATE, loggedInUser)) {
                    it.delete()
                }
            }
            instancesToAdd.forEach {
                // When no project can be resolved, the access check is skipped and the instance is
                // saved.
                val project = it.timeTrackingSettings?.find<ProjectTimeTrackingSettings>()?.xdEntity?.project
                if (project != null && !project.isAccessible(Operation.UPDATE, loggedInUser)) {
                    throw ForbiddenException("You can't update work item fields for project ${project.name}")
                }
                // saveChild links the new instance back to this prototype before it is added.
                instances.add(it.saveChild(this, WorkItemProjectAttribute::prototype))
            }
        }
        if (newPrototype.provides(WorkItemAttributePrototype::values)) {
            val oldValues = values
            val newValues = newPrototype.values
            // Holds request values that have ids; after the next loop, only ids that matched no
            // stored value remain.
            val currentIds = HashMap<String, WorkItemAttributeValue>()
            newValues.forEach {
                if (it.provides(Entity::id)) {
                    currentIds[it.id] = it
                }
            }

            oldValues.forEach {
                // Removing the match here is what lets the later filter tell matched values from
                // unmatched ones.
                val v = currentIds.remove(it.id)
                if (v == null) {
                    it.delete()
                } else {
                    it.updateFrom(v)
                }
            }

            // Values matched to existing ones are renumbered first, the remaining ones are saved after them
            var ordinalCounter = 1
            oldValues.addAll(
                    newValues
                            .filter {
                                // filter runs over the whole list before map, so for a request [A
                                // matched, B without id, C matched], A gets 1, C gets 2 and B gets
                                // 3. A request id that matched nothing is saved as a new value.
                                if (it.provides(Entity::id) && !currentIds.containsKey(it.id)) {
                                    val att = it.find<WorkItemAttributeValue>()
                                    att.ordinal = ordinalCounter++
                                    false
                                } else {
                                    true
                                }
                            }
                            .map {
                                it.save<WorkItemAttributeValue>().also { saved -> saved.ordinal = ordinalCounter++ }
                            }
            )
        }
    }

    override fun delete() {
        // Deletion is deferred to a job that references the stored entity, rather than removing
        // anything here.
        XdDeleteWorkAttributePrototypeJob.new {
            prototype = this@WorkItemAttributePrototype.xdEntity
        }.onCreate()
    }

    override fun isAccessible(): Boolean {
        return xdEntity.isAccessible(Operation.READ, loggedInUser)
    }

    override fun canUpdate(): Boolean {
        return xdEntity.isAccessible(Operation.UPDATE, loggedInUser)
    }
}
