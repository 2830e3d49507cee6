/*
 * Returns the same raw-string name description as the prototype name text.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x2x11x1: GapDocStringBuilder.() -> Any = {
    """The name of the work item attribute."""
}
