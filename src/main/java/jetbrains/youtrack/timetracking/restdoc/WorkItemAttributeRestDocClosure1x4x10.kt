/*
 * Read-only reference to WorkItemProjectAttribute::name; as a KProperty1 it offers a getter but no
 * setter.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemProjectAttribute
import kotlin.reflect.KProperty1

internal val WorkItemAttributeRestDocClosure1x4x10: KProperty1<WorkItemProjectAttribute, String> = WorkItemProjectAttribute::name
