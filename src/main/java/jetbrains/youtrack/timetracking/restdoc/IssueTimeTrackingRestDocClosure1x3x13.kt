/*
 * Mutable property reference to IssueWorkItem's type, which reads and writes it by casting the
 * untyped receiver and value.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem
import jetbrains.youtrack.timetracking.gaprest.WorkItemType

import kotlin.jvm.internal.MutablePropertyReference1Impl

object IssueTimeTrackingRestDocClosure1x3x13 : MutablePropertyReference1Impl(IssueWorkItem::class.java, "type", "getType()Ljetbrains/youtrack/timetracking/gaprest/WorkItemType;", 0) {
    override operator fun get(receiver: Any?) = (receiver as IssueWorkItem).type
    /**
     * A null value clears the type, and a value that is not a WorkItemType throws
     * ClassCastException.
     */
    override operator fun set(receiver: Any?, value: Any?) {
        (receiver as IssueWorkItem).type = value as WorkItemType?
    }
}
