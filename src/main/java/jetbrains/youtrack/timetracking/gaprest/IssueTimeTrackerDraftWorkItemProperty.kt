/*
 * Mutable property reference for IssueTimeTracker.draftWorkItem, so a tracker's draft work item
 * can be read and replaced through a property object; setting null stores null.
 */
package jetbrains.youtrack.timetracking.gaprest

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object IssueTimeTrackerDraftWorkItemProperty : MutablePropertyReference1Impl(IssueTimeTracker::class.java,
  "draftWorkItem", "getDraftWorkItem()Ljetbrains/youtrack/timetracking/gaprest/DraftWorkItem;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as IssueTimeTracker).draftWorkItem
  override fun set(receiver: Any?, value: Any?) {
    (receiver as IssueTimeTracker).draftWorkItem = value as DraftWorkItem?
  }
}
