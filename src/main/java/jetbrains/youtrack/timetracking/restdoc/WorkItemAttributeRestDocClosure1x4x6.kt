/*
 * Mutable reference to WorkItemProjectAttribute::prototype, typed WorkItemAttributePrototype?, so
 * reads may give null and writes may store null.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributePrototype
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemProjectAttribute
import kotlin.reflect.KMutableProperty1

internal val WorkItemAttributeRestDocClosure1x4x6: KMutableProperty1<WorkItemProjectAttribute, WorkItemAttributePrototype?> =
    WorkItemProjectAttribute::prototype
