/*
 * Gives read access to IssueTimeTracker.id as a property reference; get casts its untyped
 * receiver, so any other receiver fails the cast.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.IssueTimeTracker
import kotlin.jvm.internal.PropertyReference1Impl

// Reference to IssueTimeTracker.id
internal object IssueTimeTrackingRestDocClosure1x1x4 : PropertyReference1Impl(
    IssueTimeTracker::class.java, "id", "getId()Ljava/lang/String;", 0
) {
    override fun get(receiver: Any?): Any? = (receiver as IssueTimeTracker).id
}
