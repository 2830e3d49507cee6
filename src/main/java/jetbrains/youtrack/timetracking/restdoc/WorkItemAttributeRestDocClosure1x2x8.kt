/*
 * Captures WorkItemAttribute::value. Unlike the other references here, its property-reference type
 * is inferred.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.attributes.WorkItemAttribute

internal val WorkItemAttributeRestDocClosure1x2x8 = WorkItemAttribute::value
