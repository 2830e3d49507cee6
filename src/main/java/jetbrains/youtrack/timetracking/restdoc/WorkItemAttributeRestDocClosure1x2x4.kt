/*
 * References the workItem property of WorkItemAttribute as a KProperty1 that yields a nullable
 * BaseWorkItem. Only the reference is captured here, and no value is read.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.BaseWorkItem
import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttribute
import kotlin.reflect.KProperty1

internal val WorkItemAttributeRestDocClosure1x2x4: KProperty1<WorkItemAttribute, BaseWorkItem?> = WorkItemAttribute::workItem
