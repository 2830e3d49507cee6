/*
 * Supplies doc text through a lambda whose receiver is a GapDocStringBuilder. The lambda ignores
 * that receiver and returns two string literals joined into one.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x1x1: GapDocStringBuilder.() -> Any = {
    "Represents a work item attribute prototype that is common for all projects. " +
        "The project-related settings for work item attributes are stored in the <code>WorkItemProjectAttribute</code> entities."
}
