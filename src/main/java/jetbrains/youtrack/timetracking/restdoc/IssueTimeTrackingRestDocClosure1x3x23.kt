/*
 * Read-only property reference to an IssueWorkItem's issue, typed as
 * jetbrains.charisma.persistent.Issue. It has no setter.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem

import kotlin.jvm.internal.PropertyReference1Impl

object IssueTimeTrackingRestDocClosure1x3x23 : PropertyReference1Impl(IssueWorkItem::class.java, "issue", "getIssue()Ljetbrains/charisma/persistent/Issue;", 0) {
    override operator fun get(receiver: Any?) = (receiver as IssueWorkItem).issue
}
