/*
 * Gives a reflective property reference to XdWorkItemType.usages.
 */
package jetbrains.youtrack.timetracking.persistence

import kotlin.jvm.internal.PropertyReference1Impl

internal object XdTimeTrackingSettingsWorkItemTypeUsagesProperty :
  PropertyReference1Impl(XdWorkItemType::class.java, "usages", "getUsages()Lkotlinx/dnq/query/XdMutableQuery;", 0) {
  /**
   * A receiver that is not an XdWorkItemType fails the cast.
   */
  override fun get(receiver: Any?): Any? = (receiver as XdWorkItemType).usages
}
