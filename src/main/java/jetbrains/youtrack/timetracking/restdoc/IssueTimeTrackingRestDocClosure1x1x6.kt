/*
 * Exposes IssueTimeTracker.workItems as a mutable property reference that casts its untyped
 * receiver and value.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueTimeTracker
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Reference to the mutable IssueTimeTracker.workItems
internal object IssueTimeTrackingRestDocClosure1x1x6 : MutablePropertyReference1Impl(
    IssueTimeTracker::class.java, "workItems", "getWorkItems()Ljava/util/Collection;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as IssueTimeTracker).workItems

    /**
     * The cast to Collection<Nothing>? is unchecked, so element types go unverified here and null
     * is passed through.
     */
    @Suppress("UNCHECKED_CAST")
    override fun set(receiver: Any?, value: Any?) {
        (receiver as IssueTimeTracker).workItems = value as Collection<Nothing>?
    }
}
