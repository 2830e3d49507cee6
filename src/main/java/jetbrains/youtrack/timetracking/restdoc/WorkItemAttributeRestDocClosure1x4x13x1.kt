/*
 * Builder-receiver lambda that returns the description text for the attribute's ordinal position.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x4x13x1: GapDocStringBuilder.() -> Any = {
   "The position of the attribute in the list of attributes in the UI."
}
