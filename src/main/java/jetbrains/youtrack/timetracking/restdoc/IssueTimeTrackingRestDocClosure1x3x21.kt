/*
 * Mutable property reference to IssueWorkItem's non-null primitive long date.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem

import kotlin.jvm.internal.MutablePropertyReference1Impl

object IssueTimeTrackingRestDocClosure1x3x21 : MutablePropertyReference1Impl(IssueWorkItem::class.java, "date", "getDate()J", 0) {
    override operator fun get(receiver: Any?) = (receiver as IssueWorkItem).date
    /**
     * Any Number is accepted and converted with toLong, so 1.9 becomes 1, while null fails the
     * cast.
     */
    override operator fun set(receiver: Any?, value: Any?) {
        (receiver as IssueWorkItem).date = (value as Number).toLong()
    }
}
