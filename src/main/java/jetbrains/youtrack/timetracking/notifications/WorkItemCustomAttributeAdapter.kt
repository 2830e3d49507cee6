/*
 * Presents one custom attribute value for notifications. The name comes from the attribute's
 * prototype and the value from its own name. Both colours are taken from the palette entry at its
 * colour index.
 */
package jetbrains.youtrack.timetracking.notifications

import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.timetracking.persistence.attributes.XdWorkItemAttributeValue

class WorkItemCustomAttributeAdapter(private val attribute: XdWorkItemAttributeValue
                                     ) : WorkItemAttributeAdapter {
    override val name: String get() = attribute.prototype.name
    override val value: String get() = attribute.name

    private val style: IndexedPallet get() = IndexedPallet.getByIndex(attribute.colorIndex)
    override val backgroundColor: String get() = style.bg
    override val foregroundColor: String get() = style.fg
}
