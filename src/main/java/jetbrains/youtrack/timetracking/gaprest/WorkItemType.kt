/*
 * Exposes a stored work item type over REST with its name, auto-attach flag, ordinal, color and
 * the project time tracking settings that use it. Reading needs READ_WORK_ITEM and updating needs
 * ADMIN_UPDATE_APP. updateFrom copies the scalar fields and the color first, then rebuilds the
 * usages so that links to projects the caller cannot update survive.
 */
package jetbrains.youtrack.timetracking.gaprest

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
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.isAccessible
import jetbrains.youtrack.core.security.loggedInUser
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.RestInternal
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.XodusDatabase
import jetbrains.youtrack.gaprest.db.helpers.bidir_many_many
import jetbrains.youtrack.gaprest.db.util.find
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

import kotlinx.dnq.query.asIterable

@RestPublic
open class WorkItemType : DatabaseEntity() {
    override val xdEntity: XdWorkItemType by entityDelegate()

    var name by string()
    var autoAttached by boolean()
    @RestInternal
    var ordinal by integer()

    @RestInternal
    open val usages: Collection<ProjectTimeTrackingSettings> by bidir_many_many(ProjectTimeTrackingSettings::class.java, ProjectTimeTrackingSettings::workItemTypes)

    /**
     * The color is read and written through a FieldColorDelegate tied to "colorIndex".
     */
    var color: FieldStyle by delegate { FieldColorDelegate("colorIndex") }

    override fun updateFrom(that: Entity) {
        apply(that, WorkItemType::name)
        apply(that, WorkItemType::autoAttached)
        apply(that, WorkItemType::ordinal)
        apply(that, WorkItemType::color) { it.color.save() }

        // Do not override usages in projects that the user is not allowed to update
        val shouldRemain = xdEntity.usages.asIterable()
                .filter { !it.project.isAccessible(Operation.UPDATE, loggedInUser) }
                .map { XodusDatabase.wrap(ProjectTimeTrackingSettings::class.java, it.entity) }
        // The new usages are the kept links plus the incoming ones that resolve through find and
        // belong to updatable projects. For example, stored {A locked, B open} with incoming {A, C
        // open} gives {A, C}. The incoming A is filtered out, so it is not added twice, and B is
        // dropped.
        applyCollection(that, WorkItemType::usages) {
            shouldRemain + it.usages
                    .map { usage -> usage.find() }
                    .filter { usage -> usage.xdEntity.project.isAccessible(Operation.UPDATE, loggedInUser) }
        }
    }

    /**
     * Editing a type is limited to application admins, whatever the caller's project rights.
     */
    override fun canUpdate(): Boolean {
        return security.hasPermission(loggedInUser, Permission.ADMIN_UPDATE_APP)
    }

    override fun isAccessible(): Boolean {
        return security.hasPermission(loggedInUser, Permission.READ_WORK_ITEM)
    }
}
