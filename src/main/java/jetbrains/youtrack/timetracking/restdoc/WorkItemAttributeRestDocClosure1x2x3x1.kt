/*
 * A lambda with a builder receiver that returns a constant ID description, word for word the same
 * as the prototype ID text.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x2x3x1: GapDocStringBuilder.() -> Any = {
    """The ID of the work item attribute."""
}
