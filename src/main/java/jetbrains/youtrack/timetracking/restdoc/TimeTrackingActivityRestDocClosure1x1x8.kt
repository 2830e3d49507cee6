/*
 * Property reference to WorkItemActivityItem.added, which is a java.util.List according to its
 * getter descriptor; get reads it after casting the untyped receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.event.WorkItemActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object TimeTrackingActivityRestDocClosure1x1x8: PropertyReference1Impl(WorkItemActivityItem::class.java, "added", "getAdded()Ljava/util/List;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as WorkItemActivityItem).added
}
