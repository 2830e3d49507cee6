/*
 * Exposes WorkItemType's autoAttached flag as a mutable property reference whose get and set cast
 * the receiver and use the flag.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.WorkItemType
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Mutable property reference to WorkItemType.autoAttached
internal object GlobalTimeTrackingSettingsRestDocClosure1x3x7 :
    MutablePropertyReference1Impl(WorkItemType::class.java, "autoAttached", "getAutoAttached()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as WorkItemType).autoAttached

    /**
     * The value is cast to a non-null Boolean, so a null or non-Boolean value throws instead of
     * being set.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as WorkItemType).autoAttached = value as Boolean
    }
}
