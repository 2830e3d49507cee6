/*
 * Builder-receiver lambda that returns the description text for a project attribute's ID.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x4x3x1: GapDocStringBuilder.() -> Any = {
   "The ID of a work item attribute in a project."
}
