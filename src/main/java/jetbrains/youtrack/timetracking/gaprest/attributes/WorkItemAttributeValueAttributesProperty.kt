/*
 * Exposes the attributes property of WorkItemAttributeValue as a mutable property reference
 * object, which reads and writes it through unchecked casts of the receiver and the value.
 */
package jetbrains.youtrack.timetracking.gaprest.attributes

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object WorkItemAttributeValueAttributesProperty : MutablePropertyReference1Impl(
  WorkItemAttributeValue::class.java,
  "attributes",
  "getAttributes()Ljava/util/Collection;", 0) {

  override fun get(receiver: Any?): Any? {
    return (receiver as WorkItemAttributeValue).attributes
  }

  override fun set(receiver: Any?, value: Any?) {
    (receiver as WorkItemAttributeValue).attributes = value as kotlin.collections.Collection<WorkItemProjectAttribute>
  }
}
