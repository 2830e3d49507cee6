/*
 * Exposes WorkItemType's id as a read-only property reference whose getter casts the receiver and
 * reads id.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.WorkItemType
import kotlin.jvm.internal.PropertyReference1Impl

// Property reference to WorkItemType.id
internal object GlobalTimeTrackingSettingsRestDocClosure1x3x3 :
    PropertyReference1Impl(WorkItemType::class.java, "id", "getId()Ljava/lang/String;", 0) {
    /**
     * A receiver that is not a WorkItemType, null included, makes the cast throw.
     */
    override fun get(receiver: Any?): Any? = (receiver as WorkItemType).id
}
