/*
 * Presents a work item duration change as removed and added DurationValue objects.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.rest.RestPublic
import jetbrains.youtrack.event.gaprest.impl.SingleValueActivityItem
import jetbrains.youtrack.timetracking.periodField.DurationValue

@RestPublic
open class WorkItemDurationActivityItem(_event: Event? = null) : SingleValueActivityItem<DurationValue>(_event) {
    override val removed: DurationValue? get() {
        // A null old value still gives a DurationValue, not null, and a value that is not an Int
        // fails the cast.
        return DurationValue(event.oldPropertyValue as Int?)
    }

    override val added: DurationValue? get() {
        return DurationValue(event.newPropertyValue as Int?)
    }
}
