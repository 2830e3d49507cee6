/*
 * Exposes XdIssueWorkItem's created field as an untyped mutable property reference, so generic
 * code can read or write it through get and set.
 */
package jetbrains.youtrack.timetracking.gaprest

import jetbrains.youtrack.timetracking.persistence.XdIssueWorkItem
import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference to XdIssueWorkItem::created
internal object WorkItemsFilterDataCreatedProperty : MutablePropertyReference1Impl(
    XdIssueWorkItem::class.java,
    "created",
    "getCreated()J",
    0
) {
    override fun get(receiver: Any?): Any? = (receiver as XdIssueWorkItem).created

    /**
     * Any Number is accepted and narrowed with toLong, so an Int value is stored as the same Long.
     */
    override fun set(receiver: Any?, value: Any?) {
        (receiver as XdIssueWorkItem).created = (value as Number).toLong()
    }
}
