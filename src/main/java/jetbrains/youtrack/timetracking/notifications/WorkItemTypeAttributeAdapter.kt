/*
 * Presents a work item's type under the fixed name "type". The value is the type's name and the
 * colours come from the palette entry at the type's colour index. toString returns that name.
 */
package jetbrains.youtrack.timetracking.notifications

import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

class WorkItemTypeAttributeAdapter(private val type: XdWorkItemType) : WorkItemAttributeAdapter {
    override val name: String get() = "type"
    override val value: String get() = type.name

    private val style: IndexedPallet get() = IndexedPallet.getByIndex(type.colorIndex)
    override val backgroundColor: String get() = style.bg
    override val foregroundColor: String get() = style.fg

    override fun toString(): String {
        return value;
    }
}
