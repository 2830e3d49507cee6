/*
 * Builder-receiver lambda whose only result is the prototype description string.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x3x11x1: GapDocStringBuilder.() -> Any = {
   "The prototype for the work item attribute."
}
