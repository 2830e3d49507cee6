/*
 * A lambda that returns a fixed sentence about the list of possible values and does not use its
 * receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x1x9x1: GapDocStringBuilder.() -> Any = {
    "The list of possible values of the work item attribute."
}
