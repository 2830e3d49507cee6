/*
 * Property reference to WorkItemAuthorActivityItem.target, whose getter descriptor returns an
 * Entity; get reads the property after casting an untyped receiver.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.event.WorkItemAuthorActivityItem
import kotlin.jvm.internal.PropertyReference1Impl

internal object TimeTrackingActivityRestDocClosure1x2x4: PropertyReference1Impl(WorkItemAuthorActivityItem::class.java, "target", "getTarget()Ljetbrains/gap/resource/Entity;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as WorkItemAuthorActivityItem).target
}
