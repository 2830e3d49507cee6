/*
 * Read-only reference to WorkItemAttributeValue::id; being a KProperty1, it exposes a getter only.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributeValue
import kotlin.reflect.KProperty1

internal val WorkItemAttributeRestDocClosure1x3x2: KProperty1<WorkItemAttributeValue, String> = WorkItemAttributeValue::id
