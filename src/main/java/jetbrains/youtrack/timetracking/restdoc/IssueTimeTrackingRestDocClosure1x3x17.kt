/*
 * Mutable property reference to IssueWorkItem's nullable Long updated timestamp.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem

import kotlin.jvm.internal.MutablePropertyReference1Impl

object IssueTimeTrackingRestDocClosure1x3x17 : MutablePropertyReference1Impl(IssueWorkItem::class.java, "updated", "getUpdated()Ljava/lang/Long;", 0) {
    override operator fun get(receiver: Any?) = (receiver as IssueWorkItem).updated
    /**
     * The value is cast straight to Long?, so null is accepted and any other Number type throws
     * ClassCastException.
     */
    override operator fun set(receiver: Any?, value: Any?) {
        (receiver as IssueWorkItem).updated = value as Long?
    }
}
