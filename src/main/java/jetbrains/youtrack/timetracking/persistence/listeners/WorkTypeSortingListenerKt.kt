/*
 * Renumbers work item types by their position in the sorted result, counting from 0, and passes
 * the negated desc flag as the sort direction.
 */
@file:JvmName("WorkTypeSortingListenerKt")

package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.youtrack.timetracking.persistence.XdWorkItemType
import jetbrains.youtrack.timetracking.persistence.XdWorkTypeSorting
import jetbrains.youtrack.timetracking.persistence.XdWorkTypeSortingProperty

internal fun XdWorkTypeSortingProperty.apply() {
    sort(XdWorkItemType.all(), !XdWorkTypeSorting.get().desc)
        .forEachIndexed { index, item ->
            item.ordinal = index
        }
}
