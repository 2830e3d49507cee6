/*
 * Lets generic code read and write XdWorkItemAttributeValue.ordinal through a Kotlin mutable
 * property reference, casting the untyped receiver on each call.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference to XdWorkItemAttributeValue.ordinal
internal object WorkItemAttributePrototypeValueOrdinalProperty : MutablePropertyReference1Impl(
        XdWorkItemAttributeValue::class.java, "ordinal", "getOrdinal()I", 0) {

    override fun get(receiver: Any?): Any? {
        return (receiver as XdWorkItemAttributeValue).ordinal
    }

    /**
     * Any Number is accepted and narrowed with toInt.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdWorkItemAttributeValue).ordinal = (value as Number).toInt()
    }
}
