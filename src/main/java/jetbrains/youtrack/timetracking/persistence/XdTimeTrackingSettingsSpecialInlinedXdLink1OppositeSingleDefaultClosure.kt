/*
 * Stores the parameters of a one-to-one link from XdTimeTrackingSettings to XdProject. When
 * invoked as a no-argument function, it returns a new XdOneToOneRequiredLink built from them. The
 * opposite property on XdProject is typed as nullable settings.
 */
package jetbrains.youtrack.timetracking.persistence

import jetbrains.youtrack.core.persistent.issue.XdProject
import kotlin.reflect.KProperty1
import kotlinx.dnq.link.OnDeletePolicy
import kotlinx.dnq.link.XdOneToOneRequiredLink
import kotlinx.dnq.util.entityType

class XdTimeTrackingSettingsSpecialInlinedXdLink1OppositeSingleDefaultClosure(private val oppositeLink: KProperty1<XdProject, XdTimeTrackingSettings?>,
                                                                               private val dbPropertyName: String?,
                                                                               private val dbOppositePropertyName: String?,
                                                                               private val onDelete: OnDeletePolicy,
                                                                               private val onTargetDelete: OnDeletePolicy
) : () -> XdOneToOneRequiredLink<XdTimeTrackingSettings, XdProject> {
  /**
   * Each call constructs a separate link object. The target entity type is read from the XdProject
   * class, and the other five values pass through in their constructor order.
   */
  override fun invoke(): XdOneToOneRequiredLink<XdTimeTrackingSettings, XdProject> =
    XdOneToOneRequiredLink(
      XdProject::class.entityType,
      oppositeLink,
      dbPropertyName,
      dbOppositePropertyName,
      onDelete,
      onTargetDelete)
}
