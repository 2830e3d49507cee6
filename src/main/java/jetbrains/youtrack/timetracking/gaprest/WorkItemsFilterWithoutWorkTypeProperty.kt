/*
 * Exposes WorkItemsFilter's withoutWorkType flag as an untyped mutable property reference whose
 * get and set cast the receiver.
 */
package jetbrains.youtrack.timetracking.gaprest

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference to WorkItemsFilter::withoutWorkType
internal object WorkItemsFilterWithoutWorkTypeProperty : MutablePropertyReference1Impl(
    WorkItemsFilter::class.java,
    "withoutWorkType",
    "getWithoutWorkType()Z",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as WorkItemsFilter).withoutWorkType

    /**
     * The value must already be a Boolean; any other type fails the cast.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as WorkItemsFilter).withoutWorkType = value as Boolean
    }
}
