/*
 * Provides a lambda with a GapDocStringBuilder receiver whose only result is a constant sentence
 * about project-related settings.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x1x7x1: GapDocStringBuilder.() -> Any = {
    "Stores project-related settings for the work item attributes used in projects."
}
