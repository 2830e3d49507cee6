/*
 * Holds WorkItemAttributeValue::prototype as a property reference whose type is inferred.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttributeValue

internal val WorkItemAttributeRestDocClosure1x3x10 = WorkItemAttributeValue::prototype
