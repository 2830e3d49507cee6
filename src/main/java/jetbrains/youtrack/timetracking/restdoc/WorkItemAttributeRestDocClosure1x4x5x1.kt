/*
 * Builder-receiver lambda that returns the description text for the time tracking settings.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x4x5x1: GapDocStringBuilder.() -> Any = {
   "The time tracking settings of the project."
}
