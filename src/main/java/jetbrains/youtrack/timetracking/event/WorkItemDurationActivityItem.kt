package jetbrains.youtrack.timetracking.event

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.gaprest.impl.SingleValueActivityItem
import jetbrains.youtrack.timetracking.periodField.DurationValue

@RestPublic
open class WorkItemDurationActivityItem(_event: Event? = null) : SingleValueActivityItem<DurationValue>(_event) {
    override fun getRemoved(): DurationValue? {
        return DurationValue(event.oldPropertyValue as Int?)
    }

    override fun getAdded(): DurationValue? {
        return DurationValue(event.newPropertyValue as Int?)
    }
}
