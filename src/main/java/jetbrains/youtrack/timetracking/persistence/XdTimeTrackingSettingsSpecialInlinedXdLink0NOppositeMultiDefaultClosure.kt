/*
 * Stores the parameters of a many-to-many link from XdTimeTrackingSettings to XdWorkItemType.
 * Whenever it is invoked as a no-argument function, it builds a new XdManyToManyLink from those
 * parameters, so the caller decides when the link is created. The opposite side is the
 * XdWorkItemType property that returns a mutable query of settings.
 */
package jetbrains.youtrack.timetracking.persistence

import kotlin.reflect.KProperty1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.XdManyToManyLink
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.entityType

class XdTimeTrackingSettingsSpecialInlinedXdLink0NOppositeMultiDefaultClosure(private val oppositeLink: KProperty1<XdWorkItemType, XdMutableQuery<XdTimeTrackingSettings>>,
                                                                              private val dbPropertyName: String?,
                                                                              private val dbOppositePropertyName: String?,
                                                                              private val onDelete: OnDeletePolicy,
                                                                              private val onTargetDelete: OnDeletePolicy) : () -> XdManyToManyLink<XdTimeTrackingSettings, XdWorkItemType> {
  override fun invoke(): XdManyToManyLink<XdTimeTrackingSettings, XdWorkItemType> {
    // The target entity type is taken from the XdWorkItemType class itself, not from a field. The
    // names and delete policies pass through unchanged, and the last argument is always false.
    return XdManyToManyLink(
      XdWorkItemType::class.entityType,
      oppositeLink,
      dbPropertyName,
      dbOppositePropertyName,
      onDelete,
      onTargetDelete,
      false)
  }
}
