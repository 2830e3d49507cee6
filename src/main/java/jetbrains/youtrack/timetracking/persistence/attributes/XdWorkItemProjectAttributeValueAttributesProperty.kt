/*
 * Exposes XdWorkItemAttributeValue.attributes as a reflective property object whose get fails the
 * cast for any other receiver type.
 */
package jetbrains.youtrack.timetracking.persistence.attributes

import kotlin.jvm.internal.PropertyReference1Impl

internal object XdWorkItemProjectAttributeValueAttributesProperty : PropertyReference1Impl(XdWorkItemAttributeValue::class.java,
        "attributes", "getAttributes()Lkotlinx/dnq/query/XdMutableQuery;", 0) {
    override fun get(receiver: Any?): Any? {
        return (receiver as XdWorkItemAttributeValue).attributes
    }
}
