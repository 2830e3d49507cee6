/*
 * Mutable reference to WorkItemProjectAttribute::values, a non-null Collection of
 * WorkItemAttributeValue that can be read and set as a whole.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributeValue
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemProjectAttribute
import kotlin.reflect.KMutableProperty1

internal val WorkItemAttributeRestDocClosure1x4x8: KMutableProperty1<WorkItemProjectAttribute, Collection<WorkItemAttributeValue>> =
    WorkItemProjectAttribute::values
