/*
 * Builds a new link from an XdWorkItemProjectAttribute child to its XdTimeTrackingSettings parent
 * on each call. It uses the opposite many-children property and the optional database property
 * names captured at construction.
 */
package jetbrains.youtrack.timetracking.persistence.attributes

import jetbrains.youtrack.timetracking.persistence.XdTimeTrackingSettings
import kotlinx.dnq.link.XdManyChildrenToParentLink
import kotlinx.dnq.query.XdMutableQuery
import kotlinx.dnq.util.entityType
import kotlin.reflect.KProperty1

class XdWorkItemProjectAttributeSpecialInlinedXdParentOppositeMultiDefaultClosure(private val oppositeLink: KProperty1<XdTimeTrackingSettings, XdMutableQuery<XdWorkItemProjectAttribute>>,
                                                                                 private val dbPropertyName: String?,
                                                                                 private val dbOppositePropertyName: String?)
    : () -> XdManyChildrenToParentLink<XdWorkItemProjectAttribute, XdTimeTrackingSettings> {
    /**
     * The parent entity type comes from XdTimeTrackingSettings' entityType. The nullable names are
     * passed through unchanged, so XdManyChildrenToParentLink decides how null is handled.
     */
    override fun invoke(): XdManyChildrenToParentLink<XdWorkItemProjectAttribute, XdTimeTrackingSettings> {
        return XdManyChildrenToParentLink(XdTimeTrackingSettings::class.entityType,
                oppositeLink, dbPropertyName, dbOppositePropertyName)
    }
}
