/*
 * Mutable reference to WorkItemProjectAttribute::timeTrackingSettings; the nullable type means the
 * getter may return null and the setter accepts null.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.ProjectTimeTrackingSettings
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemProjectAttribute
import kotlin.reflect.KMutableProperty1

internal val WorkItemAttributeRestDocClosure1x4x4: KMutableProperty1<WorkItemProjectAttribute, ProjectTimeTrackingSettings?> =
    WorkItemProjectAttribute::timeTrackingSettings
