/*
 * Exposes a project's time tracking settings as a REST entity backed by an XdTimeTrackingSettings
 * record. It carries an enabled flag, two linked collections (work item types and attributes) and
 * two optional links to project custom fields (estimate and timeSpent). Both collections pass
 * through the shared securityFilter, so they are visible only to a logged-in user with some work
 * item permission. updateFrom copies the flag, both field links and the work item types from an
 * incoming entity, and canUpdate defers to the owning project.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.charisma.customfields.rest.ProjectCustomField
import jetbrains.charisma.customfields.rest.wrapProjectField
import jetbrains.charisma.main.entityDelegate
import jetbrains.charisma.persistent.Project
import jetbrains.charisma.persistent.ProjectPlugin
import jetbrains.gap.resource.Entity
import jetbrains.gap.resource.apply
import jetbrains.gap.resource.applyCollection
import jetbrains.gap.resource.metadata.LinkMetaData
import jetbrains.gap.resource.metadata.boolean
import jetbrains.gap.resource.metadata.nullableDelegate
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.core.security.Permission
import jetbrains.youtrack.core.security.loggedInUserOrNull
import jetbrains.youtrack.core.security.security
import jetbrains.youtrack.gaprest.db.ChildDatabaseEntities
import jetbrains.youtrack.gaprest.db.DatabaseEntity
import jetbrains.youtrack.gaprest.db.helpers.DirectedWrapper
import jetbrains.youtrack.gaprest.db.helpers.bidir_collection
import jetbrains.youtrack.gaprest.db.helpers.directed
import jetbrains.youtrack.gaprest.db.resource.ChildLinkResourceFactory
import jetbrains.youtrack.gaprest.db.util.applyLink
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemProjectAttribute
import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import kotlinx.dnq.query.toList
import kotlin.reflect.KProperty

@RestPublic
open class ProjectTimeTrackingSettings : DatabaseEntity(), ProjectPlugin {
    companion object {
        // Visible only to a logged-in user who may read, update or create work items
        val securityFilter: (ProjectTimeTrackingSettings, Any?) -> Boolean = { _: ProjectTimeTrackingSettings, _: Any? ->
            loggedInUserOrNull?.let { user ->
                listOf(Permission.READ_WORK_ITEM, Permission.UPDATE_WORK_ITEM, Permission.CREATE_WORK_ITEM)
                    .any { security.hasPermission(user, it) }
            } ?: false
        }
    }

    override val xdEntity: XdTimeTrackingSettings by entityDelegate()
    open val project: Project? by directed(Project::class.java)

    var enabled: Boolean by boolean()

    /**
     * "usages" names the opposite link on WorkItemType; the collection object also receives this
     * settings instance.
     */
    var workItemTypes: Collection<WorkItemType> by bidir_collection(
        WorkItemType::class.java, "usages"
    ) { source, name, oppositeName, type ->
        ProjectTimeTrackingSettingsSortedWorkItemTypes(source, name, oppositeName, type, this@ProjectTimeTrackingSettings)
    }.filter(securityFilter)

    /**
     * "timeTrackingSettings" names the back-link on each attribute, and
     * ProjectAttributesResourceFactory builds the child resources.
     */
    var attributes: Collection<WorkItemProjectAttribute> by bidir_collection(
        WorkItemProjectAttribute::class.java, "timeTrackingSettings"
    ) { source, name, oppositeName, type ->
        object : ChildDatabaseEntities<ProjectTimeTrackingSettings, WorkItemProjectAttribute>(source, name, oppositeName, type) {
            // Items are read from the persistent record and sorted ascending by ordinal before
            // being unwrapped, so stored ordinals 2, 0, 1 are returned in the order 0, 1, 2.
            override val iterable: Iterable<jetbrains.exodus.entitystore.Entity>
                get() = this@ProjectTimeTrackingSettings.xdEntity.attributes.toList()
                    .sortedBy { it.ordinal }
                    .map { it.entity }
        }
    }.resource(ProjectAttributesResourceFactory).filter(securityFilter)

    var estimate: ProjectCustomField? by nullableDelegate {
        object : DirectedWrapper<ProjectTimeTrackingSettings, ProjectCustomField>(
            ProjectCustomField::class.java,
            LinkMetaData(null, ChildLinkResourceFactory())
        ) {
            /**
             * A missing link stays null; otherwise the raw linked entity is wrapped with
             * wrapProjectField.
             */
            override fun getValue(thisRef: ProjectTimeTrackingSettings, property: KProperty<*>): ProjectCustomField? {
                val rawValue = getRawValue(property, thisRef)
                return if (rawValue != null) wrapProjectField(rawValue) else null
            }
        }
    }
    /**
     * Read the same way as estimate: null when unlinked, otherwise wrapped with wrapProjectField.
     */
    var timeSpent: ProjectCustomField? by nullableDelegate {
        object : DirectedWrapper<ProjectTimeTrackingSettings, ProjectCustomField>(
            ProjectCustomField::class.java,
            LinkMetaData(null, ChildLinkResourceFactory())
        ) {
            override fun getValue(thisRef: ProjectTimeTrackingSettings, property: KProperty<*>): ProjectCustomField? {
                val rawValue = getRawValue(property, thisRef)
                return if (rawValue != null) wrapProjectField(rawValue) else null
            }
        }
    }

    /**
     * The entity itself is always reachable; only the two collections are narrowed by
     * securityFilter.
     */
    override fun isAccessible(): Boolean = true

    /**
     * Attributes are not copied here, so an update leaves them unchanged. Work item types are
     * matched through ProjectTimeTrackingSettingsFoundWorkItemTypes.
     */
    override fun updateFrom(that: Entity) {
        apply(that, ProjectTimeTrackingSettingsEnabledProperty)
        applyLink(that, ProjectTimeTrackingSettingsEstimateProperty)
        applyLink(that, ProjectTimeTrackingSettingsTimeSpentProperty)
        applyCollection(that, ProjectTimeTrackingSettingsWorkItemTypesProperty, ProjectTimeTrackingSettingsFoundWorkItemTypes)
    }

    /**
     * Settings with no linked project are always updatable.
     */
    override fun canUpdate() = project?.let { it.canUpdate() } ?: true
}
