// Stand-in for YouTrack's notification API the plugins implement: the event mappers, their adapters, the template
// components, and the serializers of the notification's JSON export.
package jetbrains.youtrack.api.notifications

import jetbrains.youtrack.api.events.Event
import jetbrains.youtrack.api.events.EventCategory

/** A value shown in a notification under [name]. */
class NamedValue<out T>(val value: T, val name: String)

/** What a notification template reads of one event. */
abstract class AbstractEventNotificationAdapter<T>(val event: Event) {
    abstract val oldValue: T?
    abstract val newValue: T?
    abstract val addedValues: Iterable<T>?
    abstract val removedValues: Iterable<T>?
    abstract val isMultiValue: Boolean
    abstract val name: String

    abstract fun getPresentation(): String
    abstract fun getAddedPresentation(): List<NamedValue<Any>>
    abstract fun getRemovedPresentation(): List<NamedValue<Any>>
}

/** Makes the notification of the events of [category] for the watchers whose rule has the bits of [getEventMask]. */
interface EventNotificationMapper {
    val category: EventCategory
    fun getCategoryName(): String
    fun createAdapter(event: Event): AbstractEventNotificationAdapter<*>
    fun getEventMask(event: Event): Int
}

/** The template (a FreeMarker file next to the descriptor's class) that shows the events of a category in a notification. */
abstract class EventComponentTemplateDescriptor(val templateName: String) {
    abstract fun getEventCategory(): EventCategory
}
