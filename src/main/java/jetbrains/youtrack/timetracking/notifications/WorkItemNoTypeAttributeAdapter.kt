/*
 * Presents a work item without a type under the fixed name no_type, with XdWorkItemType's empty
 * value and the colours of palette entry 0. toString returns that value.
 */
package jetbrains.youtrack.timetracking.notifications

import jetbrains.youtrack.core.color.IndexedPallet
import jetbrains.youtrack.timetracking.persistence.XdWorkItemType

class WorkItemNoTypeAttributeAdapter: WorkItemAttributeAdapter {
    override val name: String get() = "no_type"
    override val value: String get() = XdWorkItemType.emptyValue

    private val style: IndexedPallet get() = IndexedPallet.getByIndex(0)
    override val backgroundColor: String get() = style.bg
    override val foregroundColor: String get() = style.fg

    override fun toString(): String {
        return value;
    }
}
