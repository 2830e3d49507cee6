/*
 * Text-markup activity for a work item's description whose target member is reported as text.
 */
package jetbrains.youtrack.timetracking.event

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.event.gaprest.impl.TextMarkupActivityItem

open class WorkItemDescriptionActivityItem(_event: Event? = null) : TextMarkupActivityItem(_event) {
    override fun getTargetMember(): String = "text"
}
