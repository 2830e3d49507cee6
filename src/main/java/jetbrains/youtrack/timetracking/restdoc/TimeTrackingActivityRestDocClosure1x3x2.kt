/*
 * Property reference to WorkItemDurationActivityItem.id, whose getter descriptor returns a String;
 * get casts the untyped receiver before reading the id.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.event.WorkItemDurationActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object TimeTrackingActivityRestDocClosure1x3x2: PropertyReference1Impl(WorkItemDurationActivityItem::class.java, "id", "getId()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as WorkItemDurationActivityItem).id
}
