/*
 * Mutable property reference to IssueWorkItem's nullable duration, a DurationValue, which reads
 * and writes it by casting the untyped receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueWorkItem
import jetbrains.youtrack.timetracking.periodField.DurationValue

import kotlin.jvm.internal.MutablePropertyReference1Impl

object IssueTimeTrackingRestDocClosure1x3x19 : MutablePropertyReference1Impl(IssueWorkItem::class.java, "duration", "getDuration()Ljetbrains/youtrack/timetracking/periodField/DurationValue;", 0) {
    override operator fun get(receiver: Any?) = (receiver as IssueWorkItem).duration
    /**
     * Null clears the duration, and any value that is not a DurationValue throws
     * ClassCastException.
     */
    override operator fun set(receiver: Any?, value: Any?) {
        (receiver as IssueWorkItem).duration = value as DurationValue?
    }
}
