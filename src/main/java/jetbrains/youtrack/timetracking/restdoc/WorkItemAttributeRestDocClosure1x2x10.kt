/*
 * References the name property of WorkItemAttribute as a KProperty1 whose value may be null.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttribute
import kotlin.reflect.KProperty1

internal val WorkItemAttributeRestDocClosure1x2x10: KProperty1<WorkItemAttribute, String?> = WorkItemAttribute::name
