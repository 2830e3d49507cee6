/*
 * Exposes WorkItemType's name as a mutable property reference, where get and set cast the receiver
 * and read or write name directly.
 */
package jetbrains.youtrack.timetracking.restdoc

import jetbrains.youtrack.timetracking.gaprest.WorkItemType
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Mutable property reference to WorkItemType.name
internal object GlobalTimeTrackingSettingsRestDocClosure1x3x5 :
    MutablePropertyReference1Impl(WorkItemType::class.java, "name", "getName()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as WorkItemType).name

    /**
     * The value is cast to String?, so null passes through to the name setter.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as WorkItemType).name = value as String?
    }
}
