/*
 * Captures a reference to the projectAttribute property of WorkItemAttribute, typed as KProperty1
 * with a nullable WorkItemProjectAttribute. Nothing is read until the reference is invoked on an
 * instance.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttribute
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemProjectAttribute
import kotlin.reflect.KProperty1

internal val WorkItemAttributeRestDocClosure1x2x6: KProperty1<WorkItemAttribute, WorkItemProjectAttribute?> = WorkItemAttribute::projectAttribute
