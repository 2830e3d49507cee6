/*
 * Exposes a reference to the id property of WorkItemAttributePrototype, typed as KProperty1 with a
 * nullable String result.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributePrototype
import kotlin.reflect.KProperty1

internal val WorkItemAttributeRestDocClosure1x1x2: KProperty1<WorkItemAttributePrototype, String?> = WorkItemAttributePrototype::id
