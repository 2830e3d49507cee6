/*
 * Builder-receiver lambda that returns the summary text for project-level work item attribute
 * settings.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x4x1: GapDocStringBuilder.() -> Any = {
   "Represents the project-related settings of a work item attribute."
}
