/*
 * Builder-receiver lambda that returns the description text for a value's ID.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x3x3x1: GapDocStringBuilder.() -> Any = {
   "The ID of the value of a work item attribute."
}
