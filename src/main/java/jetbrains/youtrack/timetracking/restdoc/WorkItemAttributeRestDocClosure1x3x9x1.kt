/*
 * Builder-receiver lambda that returns the autoAttach text, with two literals joined by plus into
 * one string.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.gaprest.doc.model.GapDocStringBuilder

internal val WorkItemAttributeRestDocClosure1x3x9x1: GapDocStringBuilder.() -> Any = {
   "If <code>true</code>, the work item attribute is automatically " +
   "added to a project when you enable time tracking in it."
}
