/*
 * Exposes a property reference to IssueWorkItem's text, usable as a getter function.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem

internal val IssueTimeTrackingRestDocClosure1x3x9 = IssueWorkItem::text
