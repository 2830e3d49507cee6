/*
 * Mutable property reference to IssueWorkItem's nullable Long created timestamp, reached by
 * casting the untyped receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem

import kotlin.jvm.internal.MutablePropertyReference1Impl

object IssueTimeTrackingRestDocClosure1x3x15 : MutablePropertyReference1Impl(IssueWorkItem::class.java, "created", "getCreated()Ljava/lang/Long;", 0) {
    override operator fun get(receiver: Any?) = (receiver as IssueWorkItem).created
    /**
     * The value must be a Long or null, so a boxed Int throws ClassCastException.
     */
    override operator fun set(receiver: Any?, value: Any?) {
        (receiver as IssueWorkItem).created = value as Long?
    }
}
