/*
 * Yields constant text about an attribute that belongs to one specific work item, and ignores its
 * builder receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x2x1: GapDocStringBuilder.() -> Any = {
    "Represents the attribute of a specific work item."
}
