/*
 * Mutable reference to WorkItemAttributeValue::name; a KMutableProperty1 allows both reading and
 * setting the String name.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributeValue
import kotlin.reflect.KMutableProperty1

internal val WorkItemAttributeRestDocClosure1x3x4: KMutableProperty1<WorkItemAttributeValue, String> = WorkItemAttributeValue::name
