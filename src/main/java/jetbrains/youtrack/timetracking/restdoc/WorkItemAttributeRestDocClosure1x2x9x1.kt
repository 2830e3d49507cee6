/*
 * A lambda with a builder receiver that returns a constant sentence describing the value of the
 * attribute.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x2x9x1: GapDocStringBuilder.() -> Any = {
    "The value of the work item attribute."
}
