/*
 * Mutable property reference for BaseWorkItem.type, named by the WorkItemType getter signature;
 * set stores null as given and casts any other value to WorkItemType.
 */
package jetbrains.youtrack.timetracking.gaprest

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object BaseWorkItemTypeProperty : MutablePropertyReference1Impl(BaseWorkItem::class.java,
  "type", "getType()Ljetbrains/youtrack/timetracking/gaprest/WorkItemType;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as BaseWorkItem).type
  override fun set(receiver: Any?, value: Any?) {
    (receiver as BaseWorkItem).type = value as WorkItemType?
  }
}
