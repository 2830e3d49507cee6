/*
 * Returns fixed text about the project-related settings of an attribute, from a lambda with a
 * builder receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x2x7x1: GapDocStringBuilder.() -> Any = {
    "The project-related settings for the work item attribute."
}
