/*
 * Builder-receiver lambda that returns the same prototype text as
 * WorkItemAttributeRestDocClosure1x3x11x1.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x4x7x1: GapDocStringBuilder.() -> Any = {
   "The prototype for the work item attribute."
}
