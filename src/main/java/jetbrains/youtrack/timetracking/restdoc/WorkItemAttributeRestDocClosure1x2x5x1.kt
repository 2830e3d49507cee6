/*
 * A lambda that ignores its GapDocStringBuilder receiver and returns the sentence about the owning
 * work item.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x2x5x1: GapDocStringBuilder.() -> Any = {
    "The work item where the attribute belongs."
}
