// Stand-in for YouTrack's event rebuild: at the first start, the add events of the entities loaded with no events.
package jetbrains.youtrack.event.refactoring

import jetbrains.exodus.entitystore.Entity
import jetbrains.youtrack.api.application.AppLifecycleListener
import jetbrains.youtrack.api.application.ApplicationState
import jetbrains.youtrack.api.application.FirstStartOnly
import jetbrains.youtrack.api.application.OnApplicationState
import jetbrains.youtrack.api.events.XdEventType
import jetbrains.youtrack.core.persistent.issue.XdIssue
import jetbrains.youtrack.core.persistent.user.XdUser
import jetbrains.youtrack.event.persistent.hasEvents
import jetbrains.youtrack.event.persistent.storeEvent
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.stereotype.Component

/** The add event of [entity] in [issue]: by [author] at [created]. */
class EventRecreationStub(val created: Long, val author: XdUser, val entity: Entity, val issue: XdIssue, val memberName: String?)

/** Gives the add events of the existing entities of one type. */
interface EventRecreationHandler {
    fun getEntityType(): String
    fun getStubs(): Sequence<EventRecreationStub>
}

@Component
class EventRecreation : AppLifecycleListener {
    @Autowired(required = false)
    var handlers: List<EventRecreationHandler> = emptyList()

    /** Stores the add events of the entities that have no events yet. */
    @OnApplicationState(ApplicationState.APP_LIFECYCLE_START)
    @FirstStartOnly
    fun recreateEvents() {
        handlers.forEach { handler ->
            handler.getStubs().filter { !hasEvents(it.entity) }.toList().forEach {
                storeEvent(XdEventType.ADD, it.issue.entity, it.entity, it.author, it.created, it.memberName)
            }
        }
    }
}
