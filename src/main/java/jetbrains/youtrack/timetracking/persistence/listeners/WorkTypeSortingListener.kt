/*
 * Re-applies the sorting to all work item types whenever the sorting settings are updated, and
 * does nothing while no sorting property is chosen.
 */
package jetbrains.youtrack.timetracking.persistence.listeners

import jetbrains.youtrack.core.persistent.SelfRegisteredXdListener
import jetbrains.youtrack.timetracking.persistence.XdWorkTypeSorting

import org.springframework.stereotype.Component

@Component
class WorkTypeSortingListener : SelfRegisteredXdListener<XdWorkTypeSorting>() {
    override fun updatedSync(old: XdWorkTypeSorting, current: XdWorkTypeSorting) {
        (current.property ?: return).apply()
    }
}
