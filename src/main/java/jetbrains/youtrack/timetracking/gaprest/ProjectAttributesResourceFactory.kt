/*
 * Supplies the resource for a project's time-tracking attribute collection. Each request builds a
 * new ProjectTimeTrackingSettingsFieldsResource from the parent settings, the property and its
 * metadata. That resource decides reads, writes and access checks.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.gap.resource.metadata.MetaData
import jetbrains.youtrack.gaprest.db.resource.ChildEntitySequenceResourceFactory
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemProjectAttribute

import kotlin.reflect.KMutableProperty1

internal object ProjectAttributesResourceFactory :
    ChildEntitySequenceResourceFactory<ProjectTimeTrackingSettings, WorkItemProjectAttribute>(WorkItemProjectAttribute::class.java) {
    override fun getSubResourceForEntity(
        parent: ProjectTimeTrackingSettings,
        property: KMutableProperty1<ProjectTimeTrackingSettings, Collection<WorkItemProjectAttribute>>,
        meta: MetaData<ProjectTimeTrackingSettings, Collection<WorkItemProjectAttribute>>
    ): Any {
        return ProjectTimeTrackingSettingsFieldsResource(parent, property, meta)
    }
}
