/*
 * Property reference to WorkItemAuthorActivityItem.added, whose getter descriptor returns a single
 * User; get casts the receiver, so receivers of other types throw.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.event.WorkItemAuthorActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object TimeTrackingActivityRestDocClosure1x2x8: PropertyReference1Impl(WorkItemAuthorActivityItem::class.java, "added", "getAdded()Ljetbrains/charisma/persistence/user/User;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as WorkItemAuthorActivityItem).added
}
