/*
 * Builder-receiver lambda that returns the description text for an attribute value's name.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x3x5x1: GapDocStringBuilder.() -> Any = {
   "The name of the value of a work item attribute."
}
