/*
 * Builder-receiver lambda that returns the description text for an attribute value's description.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x3x7x1: GapDocStringBuilder.() -> Any = {
   "The description of the value of a work item attribute."
}
